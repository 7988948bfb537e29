/*
 * Stand-in for the blanco SQL formatter library, which no registry serves: the default
 * formatting rule.
 */
package blanco.commons.sql.format;

/**
 * The formatting rule.
 */
public class BlancoSqlRule
{
}
