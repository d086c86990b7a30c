/**
 * Holds a combo size at a position clamped to 0–101 horizontally and 0–205 vertically, plus a
 * display countdown starting at 50.
 */
class ComboLabel
{
    int m_nXPos;
    int m_nYPos;
    int m_nComboSize;    
    int m_nDisTime;

    ComboLabel(int x,int y, int comboSize)
    {
        if( x < 0 )    
            x = 0;
        if( y < 0 )
            y = 0;
        if( x > 101  )   
            x = 101;
        if( y > 205  )   
            y = 205;
            
        m_nXPos = x;
        m_nYPos = y;
        m_nComboSize = comboSize;
        m_nDisTime =50;    
    }

    void decreaseTime( )
    {
        // Each call takes one step; after 50 calls the countdown stays pinned at 0.
        m_nDisTime--;
        if(m_nDisTime < 0 )
            m_nDisTime = 0 ;
    }
    
};
