/**
 * Records a cut time and an x/y position, stored unchecked.
 */
class CutBird
{
   int m_nCutTime;
   int m_cutXPos;
   int m_cutYPos;

   CutBird(  int nTime, int x, int y )
   {
        m_nCutTime = nTime;
        m_cutXPos = x;
        m_cutYPos = y;
   }
};
