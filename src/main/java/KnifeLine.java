/*
 * Stores a line segment's start and end points, an Image, and a life countdown initialised from
 * DISPLAY_DELAYTIME, which is 3.
 */
import javax.microedition.lcdui.Image;

class KnifeLine
{
    int DISPLAY_DELAYTIME= 3;
    int m_nLifeDelay;
    int m_nXStartPos;
    int m_nYStartPos;
    int m_nXEndPos;
    int m_nYEndPos;
    Image m_lineImage;

    KnifeLine( int nXStart, int nYStart, int nXEnd, int nYEnd )
    {
        m_nLifeDelay = DISPLAY_DELAYTIME;
        m_nXStartPos = nXStart;
        m_nYStartPos = nYStart;
        m_nXEndPos = nXEnd;
        m_nYEndPos = nYEnd;
    }
};
