/*
 * Builds new MIDP images from a source image by mirroring, nearest-neighbour scaling or rotation;
 * scaling and rotation read ARGB pixels through pixels and build the result with alpha kept.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class Resizer
{
    static int[] pixels( Image src )
    {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] rgb = new int[w * h];
        // A scanlength of w stores pixels row by row, so pixel (x, y) sits at index y * w + x.
        src.getRGB( rgb, 0, w, 0, 0, w, h );
        return rgb;
    }

    // New image mirrored left to right
    static Image flipHImage( Image src )
    {
        return Image.createImage( src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR );
    }

    // New image scaled by fZoom
    static Image zoomImage( Image src, float fZoom )
    {
        int w = src.getWidth();
        int h = src.getHeight();
        // The floor of 1 keeps tiny zooms valid: w = 10 with fZoom 0.05 gives 0, raised to 1.
        int nw = Math.max( 1, (int)(w * fZoom) );
        int nh = Math.max( 1, (int)(h * fZoom) );
        int[] rgb = pixels( src );
        int[] dst = new int[nw * nh];

        // Each target pixel takes the nearest source pixel by integer division; with w = 10 and nw
        // = 20, x = 5 reads source column 5 * 10 / 20 = 2.
        for( int y = 0; y < nh; y++ )
            for( int x = 0; x < nw; x++ )
                dst[y * nw + x] = rgb[(y * h / nh) * w + x * w / nw];

        return Image.createRGBImage( dst, nw, nh, true );
    }

    // New image of the same size turned about (cx, cy) by the angle of fSin, fCos; outside is transparent
    static Image rotateImage( Image src, float fSin, float fCos, int cx, int cy )
    {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] rgb = pixels( src );
        int[] dst = new int[w * h];

        for( int y = 0; y < h; y++ )
        {
            for( int x = 0; x < w; x++ )
            {
                // Inverse mapping turns each target pixel back into the source, so the result has
                // no holes.
                int sx = cx + (int)((x - cx) * fCos + (y - cy) * fSin);
                int sy = cy + (int)((y - cy) * fCos - (x - cx) * fSin);
                // Pixels mapped outside the source keep the array's default 0, which is fully
                // transparent.
                if( sx >= 0 && sx < w && sy >= 0 && sy < h )
                    dst[y * w + x] = rgb[sy * w + sx];
            }
        }

        return Image.createRGBImage( dst, w, h, true );
    }
};
