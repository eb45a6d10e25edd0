/**
 * Plays a sound through AudioPlayer after replacing the name's last four characters with ".wof",
 * so "/bg.mid" becomes "/bg.wof". The static enabled flag, shared by all instances, turns loadWof
 * off. Volume is set to 60, and start exceptions are printed.
 */
public final class WofLoader extends AudioPlayer {
    public static boolean enabled = true;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        WofLoader.enabled = enabled;
    }

    public final void loadWof(String fileName, int loop) {
        if (enabled) {
            setSource(new StringBuffer(fileName.substring(0, fileName.length() - 4)).append(".wof").toString());
            loopCount = loop;
            setVolume(60);
            try {
                super.start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
