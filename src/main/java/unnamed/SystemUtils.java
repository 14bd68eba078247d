package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import renz.javacodez.vpn.utils.RenzUtils;

public class SystemUtils {

    public static final int NONE = 0;

    static {
        // decoded at class load, the results are discarded
        StringDecoder.decode(-124259686355048L);
        StringDecoder.decode(-125208874127464L);
        StringDecoder.decode(-125075730141288L);
    }


    public static int findFreePort(int startingPort, int range) {
        int freePort = 8989;

        for (int testPort = startingPort; testPort < startingPort + range; testPort++) {
            boolean isFree = false;
            Socket socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(StringDecoder.decode(-126162356867176L), testPort);

            try {
                socket.connect(address, 1000);
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                // a refused connection means nothing listens on this port
                isFree = true;
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            if (isFree) {
                freePort = testPort;
                break;
            }
        }

        return freePort;
    }

    public static void killProcessesByFile(File file) throws Exception {
        String[] commands = {StringDecoder.decode(-128211056267368L), StringDecoder.decode(-128172401561704L), StringDecoder.decode(-126909681176680L)};
        String line;
        String fileName;
        String[] killCommands = {StringDecoder.decode(-126952630849640L), StringDecoder.decode(-126956925816936L), StringDecoder.decode(-126772242223208L)};
        String[] pidCommands = {StringDecoder.decode(-126587558629480L), StringDecoder.decode(-126712112681064L), StringDecoder.decode(-126682047909992L)};
        String option = StringDecoder.decode(-126974105686120L);
        int pid;
        int tryCount = 0;
        do {
            line = null;
            pid = -1;
            fileName = file.getName();
            // find the id of a process whose listing line mentions the file
            for (String arg : commands) {
                Process listingProcess = Runtime.getRuntime().exec(arg);
                BufferedReader reader = new BufferedReader(new InputStreamReader(listingProcess.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    if (line.contains(StringDecoder.decode(-126871026471016L)) || !line.contains(fileName)) {
                        continue;
                    }
                    String[] fields = line.split(StringDecoder.decode(-126991285555304L));
                    try {
                        pid = Integer.parseInt(fields[1]);
                    } catch (NumberFormatException e) {
                        pid = Integer.parseInt(fields[0]);
                    } finally {
                        try {
                            listingProcess.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                reader.close();
                listingProcess.destroy();
                if (pid != -1) {
                    break;
                }
            }
            if (pid == -1) {
                return;
            }
            tryCount++;
            line = String.valueOf(pid);
            for (String killCommand : killCommands) {
                try {
                    try {
                        Runtime.getRuntime().exec(killCommand + StringDecoder.decode(-126742177452136L) + option + StringDecoder.decode(-126832371765352L) + file.getName());
                    } catch (IOException ignored) {
                    }
                    Runtime.getRuntime().exec(killCommand + StringDecoder.decode(-126823781830760L) + option + StringDecoder.decode(-126793717059688L) + file.getCanonicalPath());
                } catch (IOException ignored) {
                }
            }
            for (String pidCommand : pidCommands) {
                try {
                    Runtime.getRuntime().exec(pidCommand + StringDecoder.decode(-126497364316264L) + option + StringDecoder.decode(-126471594512488L) + line);
                } catch (IOException ex) {
                    Log.i(StringDecoder.decode(-126463004577896L), String.format(StringDecoder.decode(-126467299545192L), line, ex.getMessage()));
                }
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        } while (tryCount <= 4);
        throw new Exception(StringDecoder.decode(-126647688171624L) + file.getAbsolutePath());
    }


    public static void playLoopingAudio(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            InputStream is = context.getAssets().open(StringDecoder.decode(-124766492495976L));

            File tempFile = new File(context.getFilesDir(), StringDecoder.decode(-124736427724904L));
            OutputStream os = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            } finally {
                os.close();
                is.close();
            }

            mediaPlayer.setDataSource(tempFile.getAbsolutePath());

            AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode(-124573218967656L));
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.prepare();
            }
            if (!mediaPlayer.isLooping()) {
                mediaPlayer.setLooping(true);
            }

            // keeps the music stream at full volume
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                    }
                }
            }, 0, 1000);

            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            if (e instanceof FileNotFoundException) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
        }
    }

    public static boolean hasNativeLibrary(Context context, String libraryName) {
        try {
            PackageManager pm = context.getPackageManager();
            String appNativeLibraryDir = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).nativeLibraryDir;
            File nativeLibDir = new File(appNativeLibraryDir);
            String[] filesList = nativeLibDir.list();
            if (filesList != null) {
                for (String fileName : filesList) {
                    if (fileName.toLowerCase().startsWith(libraryName.toLowerCase())) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String decryptString(String encryptedBase64, Context context) {
        try {
            return AesHelper.decrypt(RenzUtils.renzDevString(context), encryptedBase64);
        } catch (GeneralSecurityException e) {
            return StringDecoder.decode(-126037802815592L);
        }
    }

    public static String getLocalIpAddress(boolean preferIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addresses = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addresses) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (preferIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return StringDecoder.decode(-127734314897512L);
    }

    public static String dumpXmlResource(Resources resources, int resourceId) {
        try (XmlResourceParser parser = resources.getXml(resourceId)) {
            StringBuilder output = new StringBuilder();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName;
                String text;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        output.append(StringDecoder.decode(-124504499490920L));
                        tagName = parser.getName();
                        output.append(tagName);
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if (!attrValue.startsWith(StringDecoder.decode(-124495909556328L))) {
                                output.append(StringDecoder.decode(-124487319621736L)).append(attrName).append(StringDecoder.decode(-124478729687144L)).append(attrValue).append(StringDecoder.decode(-124474434719848L));
                            }
                        }
                        output.append(StringDecoder.decode(-124465844785256L));
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        output.append(text);
                        break;
                    case XmlPullParser.END_TAG:
                        output.append(StringDecoder.decode(-124457254850664L));
                        tagName = parser.getName();
                        output.append(tagName).append(StringDecoder.decode(-124298341060712L));
                        break;
                }
                eventType = parser.next();
            }
            return output.toString();
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAssetsEmpty(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] assetList = assetManager.list(StringDecoder.decode(-124547449163880L));
            String[] otherAssetList = assetManager.list(StringDecoder.decode(-124650528378984L));
            if (assetList != null && assetList.length > 0) {
                return false;
            }
            if (otherAssetList != null && otherAssetList.length > 0) {
                return false;
            }
        } catch (IOException e) {
            return true;
        }
        return true;
    }

    public static boolean hasMatchingSuperclass(Context context) {
        String superClassName = context.getClass().getSuperclass().getName();
        return superClassName.contains(StringDecoder.decode(-124697773019240L));
    }
    public static String findMatchingDexEntry(Context context) throws IOException {
        String matchingEntry = StringDecoder.decode(-124693478051944L);
        String apkPath = context.getPackageCodePath();
        DexFile dexFile = new DexFile(apkPath);

        Enumeration<String> entries = dexFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement();
            // the empty pattern matches any entry
            if (name.contains(new String(new byte[]{})) || name.contains(StringDecoder.decode(-126119407194216L))) {
                matchingEntry = name;
                break;
            } else if (name.contains(StringDecoder.decode(-126102227325032L))) {
                matchingEntry = name;
                break;
            } else if (name.contains(StringDecoder.decode(-125896068894824L))
                    || name.contains(StringDecoder.decode(-126012033011816L))
                    || name.contains(StringDecoder.decode(-125986263208040L))
                    || name.contains(new String(new byte[]{}))
            ){
                matchingEntry = name;
                break;
            }

        }
        dexFile.close();
        return matchingEntry;
    }
}
