import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class Sound
{
    Player mPlayer;
    String m_strFile;

    // nTime: a time in milliseconds that the game passes (1000); playing needs none.
    Sound( int nTime, int nIdx )
    {
        m_strFile = "/Res/snd/" + nIdx + ".mid";
    }

    // nLoop 1: repeat until stopSound, 0: play once.
    void startSound( int nIdx, int nLoop, boolean bEffect )
    {
        try
        {
            // A missing or closed player is built again from the resource; otherwise the realized
            // one is reused, so a replay skips reloading the file.
            if( mPlayer == null || mPlayer.getState() == Player.CLOSED )
            {
                InputStream is = getClass().getResourceAsStream( m_strFile );
                mPlayer = Manager.createPlayer( is, "audio/midi" );
                mPlayer.realize();
            }
            // The player must be out of STARTED before setLoopCount, which MMAPI rejects on a
            // started player; rewinding replays from the start.
            mPlayer.stop();
            mPlayer.setMediaTime( 0 );
            mPlayer.setLoopCount( nLoop == 1 ? -1 : 1 );
            mPlayer.start();
        }
        catch( Exception e )
        {
            // No audio here: the game goes on silent.
            if( mPlayer != null )
                mPlayer.close();
            // A null player makes the next startSound try again from the resource.
            mPlayer = null;
        }
    }

    void stopSound( )
    {
        try
        {
            if( mPlayer != null )
                mPlayer.stop();
        }
        catch( Exception e )
        {
        }
    }
};
