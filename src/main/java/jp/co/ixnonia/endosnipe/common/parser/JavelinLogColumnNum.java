package jp.co.ixnonia.endosnipe.common.parser;

/**
 * Column numbers of trace log lines.
 */
public interface JavelinLogColumnNum
{
}
