/**
 * Holds a cursor position starting at (88, 110) and four direction flags, all starting false.
 */
public class GameEngine 
{
    int m_nCursorXPos = 88;
    int m_nCursorYPos = 110;

    boolean m_bCursorToTop;
    boolean m_bCursorToBottom;
    boolean m_bCursorToLeft;
    boolean m_bCursorToRight=false;

    GameEngine(  )
    {
        m_bCursorToLeft = false;
        m_bCursorToBottom = false;
        m_bCursorToTop = false;
    }
};
