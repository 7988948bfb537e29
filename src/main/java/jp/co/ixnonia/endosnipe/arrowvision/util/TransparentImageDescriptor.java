/*
 * Wraps another image descriptor and, for images that have per-pixel alpha but no transparent
 * pixel, marks the pixel value of the first fully transparent pixel found as the transparent
 * color.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

public final class TransparentImageDescriptor extends ImageDescriptor
{

    /**
     * コンストラクタ
     * @param delegate 画像描写
     */
    public TransparentImageDescriptor(final ImageDescriptor delegate)
    {
        delegate_ = delegate;
    }

    // 画像描写
    private final ImageDescriptor delegate_;

    /**
     * 画像データを返す。
     * @return 画像データ
     */
    @Override
    public final ImageData getImageData()
    {
        ImageData imageData;
        imageData = delegate_.getImageData();

        // 画像が透過色をもつかの判定。
        if (imageData != null && imageData.alphaData != null && imageData.transparentPixel == -1)
        {
            // The scan runs column by column, so the first alpha-0 pixel in the leftmost such
            // column decides, and every pixel sharing that value then counts as transparent.
            for (int i = 0; i < imageData.width; ++i)
            {
                for (int j = 0; j < imageData.height; ++j)
                {
                    if (imageData.getAlpha(i, j) == 0)
                    {
                        // 0のAlpha値のIndexを透過に設定する。
                        imageData.transparentPixel = imageData.getPixel(i, j);
                        return imageData;
                    }
                }
            }
        }

        return imageData;
    }
}
