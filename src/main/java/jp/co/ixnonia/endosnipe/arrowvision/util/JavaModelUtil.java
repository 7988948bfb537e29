package jp.co.ixnonia.endosnipe.arrowvision.util;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class JavaModelUtil
{
    private static final ENdoSnipeLogger logger = ENdoSnipeLogger.getLogger(JavaModelUtil.class,
                                                      ArrowVisionPluginProvider.PROVIDER);

    /**
     * IFileを返す
     * 
     * @param javaProject Javaプロジェクト
     * @param declaringType タイプ名
     * 
     * @return IFile ファイル
     */
    public static IFile findFile(final IJavaProject javaProject, final String declaringType)
    {
        try
        {
            // Any failure, including a resource that is not an IFile, is logged and returned as
            // null.
            IType type = javaProject.findType(declaringType);
            if (type == null)
            {
                return null;
            }
            // Types from binary archives have no compilation unit, so they yield null.
            ICompilationUnit unit = type.getCompilationUnit();
            if (unit == null)
            {
                return null;
            }

            IFile file = (IFile)unit.getCorrespondingResource();
            return file;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * メソッドの検索
     * 
     * @param javaProject Javaプロジェクト
     * @param className クラス名
     * @param methodName メソッド名
     * @param parameterTypes パラメータタイプの配列
     * @return メソッドが見つかった場合はメソッドのオフセット、<br>
     *         見つからなかった場合は<code>-1</code>
     */
    public static int findMethodOffset(
            final IJavaProject javaProject, final String className, final String methodName,
            final String[] parameterTypes)
    {
        IMethod method;

        // Without parameter types, the first method with that name is taken, so overloads are not
        // told apart.
        if (parameterTypes == null)
        {
            method = findMethod(javaProject, className, methodName);
        }
        else
        {
            method = getMethod(javaProject, className, methodName, parameterTypes);
        }

        if (method == null)
        {
            return -1;
        }

        try
        {
            ISourceRange range = method.getSourceRange();
            // Returns the start of the method's source range. Any lookup failure gives -1.
            return range.getOffset();
        }
        catch (JavaModelException jme)
        {
            return -1;
        }
    }

    /**
     * メソッドの検索(パラメータタイプを指定しない)
     * 
     * @param javaProject Javaプロジェクト
     * @param className クラス名
     * @param methodName メソッド名
     * 
     * @return 見つかったメソッドを返す。<br>
     *         見つからない場合は<code>null</code>を返す。
     */
    protected static IMethod findMethod(final IJavaProject javaProject, final String className,
            final String methodName)
    {
        IType type;
        IMethod[] methods;
        IMethod target;

        try
        {
            // タイプの検索
            type = javaProject.findType(className);
            if (type == null)
            {
                return null;
            }

            // メソッドの検索
            methods = type.getMethods();
        }
        catch (JavaModelException jme)
        {
            return null;
        }

        if (methods == null)
        {
            return null;
        }

        // Returns the first match in getMethods order, so later overloads are never reached.
        for (IMethod method : methods)
        {
            if (method.getElementName().equals(methodName) == true)
            {
                target = method;
                return target;
            }
        }

        return null;
    }

    /**
     * Find and return a method.
     * 
     * @param javaProject Java Project
     * @param className class name
     * @param methodName method name
     * @param parameterTypes array of parameters
     * @return If the method is found, then return the method.
     *         If not, then return <code>null</code>.
     */
    protected static IMethod getMethod(final IJavaProject javaProject, final String className,
            final String methodName, final String[] parameterTypes)
    {
        IType type;

        try
        {
            // find a type.
            type = javaProject.findType(className);
        }
        catch (JavaModelException jme)
        {
            return null;
        }

        if (type == null)
        {
            return null;
        }

        // Parameter types must be JDT type signatures such as "I" or "QString;". A handle is
        // returned even if no such method exists, and findMethodOffset then gets -1 when
        // getSourceRange fails.
        return type.getMethod(methodName, parameterTypes);
    }
}
