/*
 * Models one thrown object, either a picture that can be cut or shattered or a spinning bomb.
 * Valid picks a random picture and loads its images. It also places the object on the left or
 * right edge with random speeds, zoom and break style. Each Move call advances one frame, and a
 * countdown in m_nTimes also triggers a slower tick on every eleventh call. On that tick the
 * object drops in depth, bombs speed up, the cut delay counts down, and an uncut non-bomb switches
 * to its break state.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

class Bird
{
    int m_nXPos, m_nYPos;       //裁剪物品的坐标
    int m_nXDelta;      //裁剪物品在X轴上的移动距离
    int m_nYDelta;      //裁剪物品在Y轴上的移动距离
    /**
     * The starting vertical speed as a positive number, kept before Valid negates m_nYDelta to
     * make the object rise.
     */
    int m_nFirstYDelta ;
    int m_iYPos;        //物品的原始位置
    
    int m_nBreakYPos;   //图片破碎的 起始点
    int m_iYDelta;      //裁剪物品在Y轴上的移动距离的改变量
    int m_iYTimeDelta;  //裁剪物品在Y轴上的移动距离改变的时间间隔
    Image m_birdImage;
    Image m_breakImage;
    Image m_cutImage;
    /**
     * Set to true by Valid.
     */
    boolean m_bValid = false;

    /**
     * Starting scale for non-bombs; Valid replaces it for bombs.
     */
    float m_fZoom = 0.7f;
    float m_fCosVal;
    float m_fSinVal;
    float m_incfZoom = 0.01f;
    /**
     * Frame countdown for the slow tick. It starts at 3, so the first slow tick comes on the fifth
     * Move call, and later ones every eleven calls.
     */
    int m_nTimes = 3;
    int m_nRotate = 0;      //旋转图片时用的旋转角度，炸弹才用到
    int m_nZPos = 50;       //图片开始下落时的高度
    int m_iZPos;            //图片在Z轴方向下落的速度
    boolean m_bBreak, m_bCut, m_bBomb;
    int m_nBreakImageIndex =0;   //破碎图片的编号
    int m_nCutImageIndex = 0;   //被切图片的编号
    int m_nCutImageDelay = 1;   //被切下时停留的时间
    int m_iRotate;              //旋转图片时，旋转的速度，炸弹才用到

    Bird(  )
    {
        m_bValid = false;
        Valid();
    }

    void Valid(  )
    {
        m_bValid = true;
        int nImageIndex;
        int nKey;
        boolean bRight = false;

        m_bBomb = false;
        m_bCut = false;
        m_bBreak = false;

        Random r = new Random();

        
        // The remainder lies in -6..6, so abs gives a picture index from 0 to 6; index 6 is the
        // bomb.
        nImageIndex =  Math.abs(r.nextInt() % 7 );
        // Depth fall per slow tick, 4 to 8.
        m_iZPos = 4 + Math.abs(r.nextInt()%5);
        // Gravity interval, 0 to 2 extra frames between speed changes.
        m_iYTimeDelta = Math.abs(r.nextInt()%3);
        m_iYDelta = m_iYTimeDelta;

        try
        {
            nKey = Math.abs(r.nextInt()%2);

            if(nKey == 1)
                bRight = true;
            String ImageFile = "/Res/pic/l" + nImageIndex + ".png";

            // Break picture index, 0 to 3.
            m_nBreakImageIndex= Math.abs(r.nextInt() % 4) ;
            m_nCutImageIndex = nImageIndex;
            
            String BreakImageFile = "/Res/pic/break" + m_nBreakImageIndex + ".png";

            m_birdImage = Image.createImage( ImageFile );

            if( bRight )
            {
                m_birdImage = Resizer.flipHImage( m_birdImage );
            }

            // 最后一种图片是炸弹，没有被切和破碎的图片
            if( nImageIndex < 6)
            {
                ImageFile = "/Res/pic/c" + nImageIndex + ".png";
                m_cutImage = Image.createImage( ImageFile );
                m_breakImage = Image.createImage( BreakImageFile );
            }
            else
            {
                m_bBomb = true;
            }
        }
        catch (IOException e)
        {
            m_birdImage = null;
           
        }

        m_nXPos = -25;
        m_nYPos = 0;
        m_nXDelta = 1;
        if(m_bBomb)
            m_nYDelta  = 3 + Math.abs(r.nextInt() ) %(3);
        else        
            m_nYDelta  = 1 + Math.abs(r.nextInt() ) %(2);
        
        if(m_nYDelta < 5)
            m_nXDelta++;
        m_nFirstYDelta = m_nYDelta ;
        // Negated so the object starts moving up the screen.
        m_nYDelta = 0 - m_nYDelta;
        // Launch height between 110 and 199.
        m_nYPos = 110 + Math.abs(r.nextInt() ) %(90);
        
        // A point from the launch height down to 219.
        m_nBreakYPos = m_nYPos +  Math.abs(r.nextInt() ) %(220-m_nYPos);

        if( bRight )
        {
            // A right-side start enters from x 176 and moves left.
            m_nXPos = 176;
            m_nXDelta =  0-m_nXDelta ;
        }

        if(m_bBomb)
        {
            // Bomb scale is 0.8 + 1/k with k from 1 to 7, giving 1.8 down to about 0.943.
            m_fZoom =0.8f + 1.0f/( Math.abs(r.nextInt() ) %(7) + 1) ;
            m_iRotate = Math.abs(r.nextInt()) % 20+1;
        }
        
        // Zoom growth per frame, 0.01 or 0.02.
        m_incfZoom = 0.01f * (1+Math.abs(r.nextInt() ) % 2);

        if(  m_nXPos <  0 )
        {
            // Places a left-side start just off screen by its scaled width. For example, width 40
            // at zoom 0.7 gives x = -28.
            m_nXPos = (int)(0  -   m_birdImage.getWidth() * m_fZoom);
        }

        r = null;

    }


    void Move( )
    {
        if(!m_bCut)
        {
            m_nXPos += m_nXDelta;
            m_iYDelta --;
            m_nYPos += m_nYDelta;
            // Gravity adds 1 to the vertical speed, capped at 2. This happens only when the
            // interval counter runs out in the same call as the slow tick.
            if( m_iYDelta < 0)
            {
                m_iYDelta = m_iYTimeDelta;
                
                if(m_nTimes < 0 )
                {
                    if( m_nYDelta < 2)
                        m_nYDelta ++;
                }
            }
        }

        if(  !m_bBomb )
        {
            if(!m_bCut)
            {
                m_fZoom += m_incfZoom;
            }

            // The clamp makes the zoom land on exactly 1.5f, which lets the break test below
            // compare with ==.
            if( m_fZoom > 1.5f)
                m_fZoom = 1.5f;
        }
        else
        {
            m_nRotate += m_iRotate;
            if( m_nRotate > 360 )
            {
                m_nRotate -= 360;
            }
            // Degrees to radians, using an approximate pi.
            float fAngle = m_nRotate*3.14159f/180;
            m_fSinVal = (float)Math.sin(fAngle);
            m_fCosVal = (float)Math.cos(fAngle);
        }

        
        if( m_nTimes < 0  )
        {
            m_nTimes = 10;

            if( m_bBomb )
                m_nYDelta++;
            
            // Depth falls only while the object is below the top edge.
            if( m_nYPos > 0 )
                m_nZPos -= m_iZPos;

            if( m_bCut )
            {
                m_nCutImageDelay--;
            }
            else
            {
                // An uncut non-bomb breaks when its zoom hits the cap, its depth drops below zero,
                // or its next step would pass y 200.
                if( (!m_bBomb)&&(!m_bBreak) && (m_nYPos> 0) &&
                        ((m_fZoom == 1.5f) || (m_nZPos < 0 ) ||(m_nYPos+m_nYDelta > 200) ))
                {
                    m_bBreak = true;

                    // Shifts the position by a fixed offset that depends on which break picture
                    // was chosen.
                    switch( m_nBreakImageIndex )
                    {
                        case 0:
                            m_nXPos -= 34;
                            m_nYPos -= 22;
                            break;
                        case 1:
                            m_nXPos -= 38;
                            m_nYPos -= 21;
                            break;
                        case 2:
                            m_nXPos -= 46;
                            m_nYPos -= 28;
                            break;
                        case 3:
                            m_nXPos -= 48;
                            m_nYPos -= 20;
                            break;
                        case 4:
                            break;
                        case 5:
                            break;
                    }
                }
            }
        }
        
        m_nTimes--;
        
    }


};
