/*
 * An immutable key made of thread, class and method name. It pairs a Throw with a later Catch in
 * pendingThrows, and two keys are equal only when all three strings are equal.
 */
package jp.co.ixnonia.endosnipe.arrowvision.converter.javelin;

/**
 * スレッド名 + メソッド名を表すクラスです。
 * 
 */
public final class ThreadMethodKey
{
    private final String threadName;

    private final String className;

    private final String methodName;

    /**
     * インスタンスを構築します。
     * 
     * @param threadName スレッド名
     * @param className クラス名
     * @param methodName メソッド名
     */
    public ThreadMethodKey(final String threadName, final String className,
            final String methodName)
    {
        super();

        this.threadName = threadName;
        this.className = className;
        this.methodName = methodName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof ThreadMethodKey)
        {
            ThreadMethodKey other;

            other = (ThreadMethodKey)obj;
            // Fields are compared with String.equals, so a null field would throw rather than
            // compare.
            if (!other.threadName.equals(this.threadName))
            {
                return false;
            }
            if (!other.className.equals(this.className))
            {
                return false;
            }
            if (!other.methodName.equals(this.methodName))
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        // The hash is the sum of the three hashes. It agrees with equals, but swapped fields with
        // the same strings share a hash and are told apart only by equals.
        return this.threadName.hashCode() + this.className.hashCode() + this.methodName.hashCode();
    }

}
