/*
 * Test double for the IDE's workspace-resource transfer, whose constructor needs a running
 * workspace: lets the chart's drop target be set up in tests that run outside the workbench.
 * Only ChartTest uses it, in a JVM of its own, so it loads before the signed classes of its package.
 */
package org.eclipse.ui.part;

import org.eclipse.swt.dnd.ByteArrayTransfer;

public final class ResourceTransfer extends ByteArrayTransfer
{
    private static final ResourceTransfer INSTANCE = new ResourceTransfer();

    private static final String TYPE_NAME = "resource-transfer-format";

    private static final int TYPE_ID = registerType(TYPE_NAME);

    public static ResourceTransfer getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds()
    {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames()
    {
        return new String[] {TYPE_NAME};
    }
}
