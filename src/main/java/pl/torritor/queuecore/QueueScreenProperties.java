/*
 * Holds the settings of one queue display. These are per-room maps keyed by an int room or line
 * number (sound, visibility, name, current number, header) plus texts, colours, panel sizes, a
 * PIN, a volume and a relay flag. save turns the whole object into JSON with Gson and stores it
 * under a single key in a private SharedPreferences file. load reads that key back and returns
 * null when nothing is stored. Map lookups return a default of empty string, 0 or false for rooms
 * that have no entry.
 */
package pl.torritor.queuecore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class QueueScreenProperties {

    /**
     * save and load must use the same file name and key; changing either makes load return null
     * for settings saved earlier.
     */
    private final static String PREFS_NAME = "qspn1";
    private final static String PREF_JSON = "jqsp1";
    /**
     * A boxed Integer, so it is null until set.
     */
    private Integer displayId;

    /**
     * Gson uses the no-argument constructor when load builds an instance, so these empty maps, and
     * volume 100, stay in place for keys absent from the stored JSON.
     */
    private Map<Integer, Boolean> roomsSound = new HashMap<>();
    private Map<Integer, Boolean> roomsDisplay = new HashMap<>();
    private Map<Integer, String> roomsNames = new HashMap<>();
    private Map<Integer, Integer> roomsNumber = new HashMap<>();
    private Map<Integer, String> roomsHeader = new HashMap<>();

    private String name;
    private String textTop;
    private String wwwTop;
    private boolean useWwwTop;
    private String description;
    private boolean useCustomText;
    private String textBottom;
    private String wwwBottom;
    private boolean useWwwBottom;
    private boolean displayAds;
    private int timeSecondsDisplayAds;
    private String backgroundColorTop;
    private String backgroundColorBottom;
    private boolean useImage;
    private boolean useAutoText;
    private boolean modeShop;
    private boolean modeMainDisplay;
    private String message1;
    private String message2;
    private String message3;
    private int widthPanelLeft;
    private boolean visiblePanelBottom;
    private boolean visiblePanelTop;
    private int heightPanelBottom;
    private int heightPanelTop;
    private String backgroundColorCompany;
    private String pin;
    private int volume = 100;
    private boolean enableRelay;


    /**
     * The whole object becomes one JSON string. commit() writes synchronously before returning,
     * and its success result is ignored.
     */
    public void save(Context context) {
        String json = toJson(this, false);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPreferences
                .edit()
                .putString(PREF_JSON, json)
                .commit();
    }

    public static QueueScreenProperties load(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // The "" default makes a missing key and an empty stored value take the same branch.
        String userJson = sharedPreferences.getString(PREF_JSON, "");
        if (!TextUtils.isEmpty(userJson)) {
            // Malformed stored JSON makes Gson throw JsonSyntaxException.
            return new Gson().fromJson(userJson, QueueScreenProperties.class);
        }
        // Callers must handle null when nothing has been saved yet.
        return null;
    }




    private String toJson(QueueScreenProperties obj, boolean withPrettyPrinter) {

        // Called with no strategies, so it adds none; the two strategies added below are the ones
        // that take effect.
        GsonBuilder gson = new GsonBuilder().setExclusionStrategies();

        if (withPrettyPrinter) {
            gson.setPrettyPrinting();

        }

        // For example, a field marked @Expose(serialize = false) is left out of the output, and
        // one without @Expose is written.
        gson.addSerializationExclusionStrategy(new ExclusionStrategy() {

            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                final Expose expose = fieldAttributes.getAnnotation(Expose.class);
                if (expose != null) {
                    return !expose.serialize();

                }
                return false;
            }

            public boolean shouldSkipClass(Class<?> aClass) {
                final Expose expose = aClass.getAnnotation(Expose.class);
                if (expose != null) {
                    return !expose.serialize();
                }
                return false;
            }

        });

        // Applies only when this Gson instance parses JSON, skipping fields marked
        // @Expose(deserialize = false).
        gson.addDeserializationExclusionStrategy(new ExclusionStrategy() {

            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                final Expose expose = fieldAttributes.getAnnotation(Expose.class);
                if (expose != null) {
                    return !expose.deserialize();
                }
                return false;
            }

            public boolean shouldSkipClass(Class<?> aClass) {
                final Expose expose = aClass.getAnnotation(Expose.class);
                if (expose != null) {
                    return !expose.deserialize();
                }
                return false;
            }

        });

        // Serializes using the declared type QueueScreenProperties for obj.
        return gson.create().toJson(obj, QueueScreenProperties.class);
    }

    public Integer getDisplayId() {
        return displayId;
    }

    public void setDisplayId(Integer displayId) {
        this.displayId = displayId;
    }

    public void setUseCustomText(boolean useCustomText) {
        this.useCustomText = useCustomText;
    }

    public boolean isUseCustomText() {
        return useCustomText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWwwBottom(String wwwBottom) {
        this.wwwBottom = wwwBottom;
    }

    public String getWwwBottom() {
        return wwwBottom;
    }

    public String getTextTop() {
        return textTop;
    }

    public void setTextTop(String textTop) {
        this.textTop = textTop;
    }

    public String getTextBottom() {
        return textBottom;
    }

    public void setTextBottom(String textBottom) {
        this.textBottom = textBottom;
    }

    public String getWwwTop() {
        return wwwTop;
    }

    public void setWwwTop(String wwwTop) {
        this.wwwTop = wwwTop;
    }

    public boolean isUseWwwTop() {
        return useWwwTop;
    }

    public void setUseWwwTop(boolean useWwwTop) {
        this.useWwwTop = useWwwTop;
    }

    public void setUseWwwBottom(boolean useWwwBottom) {
        this.useWwwBottom = useWwwBottom;
    }

    public boolean isUseWwwBottom() {
        return useWwwBottom;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayHeader(int lineNumber) {
        // containsKey is checked first, so a missing line gives "". An entry stored as null
        // through setRoomsHeader would still come back as null.
        if (roomsHeader.containsKey(lineNumber)) {
            return roomsHeader.get(lineNumber);
        }
        return "";
    }

    public void setRoomHeader(int line, String text) {
        // Null or empty text is ignored, so an existing header for that line stays and cannot be
        // cleared through this method.
        if (!TextUtils.isEmpty(text)) {
            roomsHeader.put(line, text);
        }
    }

    public void setRoomsHeader(Map<Integer, String> map) {

        // Merges into the existing headers, and keys not in map keep their old text. A null map
        // throws NullPointerException, because there is no null check here, unlike setRoomsSound.
        roomsHeader.putAll(map);
    }

    public String getRoomsName(int lineNumber) {
        // Returns "" for a line with no name.
        if (roomsNames.containsKey(lineNumber)) {
            return roomsNames.get(lineNumber);
        }

        return "";
    }

    public void setRoomName(int line, String name) {
        roomsNames.put(line, name);
    }

    public void setRoomNumber(int line, int number) {
        roomsNumber.put(line, number);
    }

    public int getRoomNumber(int lineNumber) {
        if (roomsNumber.containsKey(lineNumber)) {
            // The stored Integer is unboxed, so after updateRoomNumber(2, null) a call to
            // getRoomNumber(2) throws NullPointerException instead of returning 0.
            return roomsNumber.get(lineNumber);
        }
        return 0;
    }

    /**
     * Whether sound is enabled for the given room number.
     */
    public boolean getRoomSound(int roomNumber) {

        if (roomsSound.containsKey(roomNumber)) {
            // The same unboxing applies: a null stored through setRoomsSound makes this throw
            // instead of returning false.
            return roomsSound.get(roomNumber);
        }
        return false;
    }

    /**
     * Ustawienie mapowania czy dzwięk ma być włączony dla danego numeru pokoju
     * czy nie.
     */
    public void setRoomsSound(Map<Integer, Boolean> map) {
        // A null map is ignored; otherwise entries are merged and existing rooms not in map are
        // kept.
        if (map != null) {
            roomsSound.putAll(map);
        }
    }

    public void setRoomSound(int number, boolean playSound) {
        roomsSound.put(number, playSound);
    }

    public boolean getRoomDisplay(int roomNumber) {
        if (roomsDisplay.containsKey(roomNumber)) {
            return roomsDisplay.get(roomNumber);
        }
        return false;
    }

    public void setRoomsDisplay(HashMap<Integer, Boolean> roomsDisplay) {
        // The parameter shadows the field, so the field is reached through this; a null map is
        // ignored.
        if (roomsDisplay != null) {
            this.roomsDisplay.putAll(roomsDisplay);
        }
    }

    @Override
    public String toString() {
        // enableRelay is printed under the label relay.
        return "QueueScreenProperties{" +
                "displayId=" + displayId +
                ", roomsSound=" + roomsSound +
                ", roomsDisplay=" + roomsDisplay +
                ", roomsNames=" + roomsNames +
                ", roomsNumber=" + roomsNumber +
                ", roomsHeader=" + roomsHeader +
                ", name='" + name + '\'' +
                ", textTop='" + textTop + '\'' +
                ", wwwTop='" + wwwTop + '\'' +
                ", useWwwTop=" + useWwwTop +
                ", description='" + description + '\'' +
                ", useCustomText=" + useCustomText +
                ", textBottom='" + textBottom + '\'' +
                ", wwwBottom='" + wwwBottom + '\'' +
                ", useWwwBottom=" + useWwwBottom +
                ", displayAds=" + displayAds +
                ", timeSecondsDisplayAds=" + timeSecondsDisplayAds +
                ", backgroundColorTop='" + backgroundColorTop + '\'' +
                ", backgroundColorBottom='" + backgroundColorBottom + '\'' +
                ", useImage=" + useImage +
                ", useAutoText=" + useAutoText +
                ", modeShop=" + modeShop +
                ", modeMainDisplay=" + modeMainDisplay +
                ", message1='" + message1 + '\'' +
                ", message2='" + message2 + '\'' +
                ", message3='" + message3 + '\'' +
                ", widthPanelLeft=" + widthPanelLeft +
                ", visiblePanelBottom=" + visiblePanelBottom +
                ", visiblePanelTop=" + visiblePanelTop +
                ", heightPanelBottom=" + heightPanelBottom +
                ", heightPanelTop=" + heightPanelTop +
                ", pin='" + pin + '\'' +
                ", relay=" + enableRelay +
                '}';
    }

    public boolean isDisplayAds() {
        return displayAds;
    }

    public void setDisplayAds(boolean displayAds) {
        this.displayAds = displayAds;
    }

    public int getTimeSecondsDisplayAds() {
        return timeSecondsDisplayAds;
    }

    /**
     * The value is in seconds and is read back by getTimeSecondsDisplayAds.
     */
    public void setTimeDisplayAds(int timeSeconds) {
        this.timeSecondsDisplayAds = timeSeconds;
    }

    public void setBackgroundColorTop(String color) {
        this.backgroundColorTop = color;
    }

    public String getBackgroundColorTop() {
        return backgroundColorTop;
    }

    /**
     * Backed by the useImage field.
     */
    public boolean isImageForAds() {
        return useImage;
    }

    public void setImageForAds(boolean useImage) {
        this.useImage = useImage;
    }

    public boolean isUseAutoText() {
        return useAutoText;
    }

    public void setUseAutoText(boolean useAutoText) {
        this.useAutoText = useAutoText;
    }

    /**
     * Backed by the modeShop field.
     */
    public boolean isShopMode() {
        return modeShop;
    }

    public void setModeShop(boolean modeShop) {
        this.modeShop = modeShop;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message) {
        this.message1 = message;
    }

    public void setMessage2(String message) {
        this.message2 = message;
    }

    public String getMessage2() {
        return message2;
    }

    public String getMessage3() {
        return message3;
    }

    public void setMessage3(String message) {
        this.message3 = message;
    }

    /**
     * Writes the same roomsNumber map as setRoomNumber, but accepts a boxed Integer, so it can
     * store null.
     */
    public void updateRoomNumber(int displayId, Integer currentNumber) {
        roomsNumber.put(displayId, currentNumber);
    }

    /**
     * Writes roomsDisplay, the map that getRoomDisplay reads.
     */
    public void updateDisplayNumber(int displayId, boolean isDisplay) {
        roomsDisplay.put(displayId, isDisplay);
    }

    public void setRoomsNumbers(HashMap<Integer, Integer> numbers) {
        // Merges without a null check, so a null map throws NullPointerException.
        roomsNumber.putAll(numbers);
    }

    public boolean isModeMainDisplay() {
        return modeMainDisplay;
    }

    public void setModeMainDisplay(boolean modeMainDisplay) {
        this.modeMainDisplay = modeMainDisplay;
    }

    public void setWidthPanelLeft(int widthPanelLeft) {
        this.widthPanelLeft = widthPanelLeft;
    }

    public int getWidthPanelLeft() {
        return widthPanelLeft;
    }

    public void setVisiblePanelBottom(boolean visiblePanelBottom) {
        this.visiblePanelBottom = visiblePanelBottom;
    }

    public boolean isVisiblePanelBottom() {
        return visiblePanelBottom;
    }

    public void setVisiblePanelTop(boolean visiblePanelTop) {
        this.visiblePanelTop = visiblePanelTop;
    }

    public boolean isVisiblePanelTop() {
        return visiblePanelTop;
    }

    public int getHeightPanelBottom() {
        return heightPanelBottom;
    }

    public void setHeightPanelBottom(int heightPanelBottom) {
        this.heightPanelBottom = heightPanelBottom;
    }

    public int getHeightPanelTop() {
        return heightPanelTop;
    }

    public void setHeightPanelTop(int heightPanelTop) {
        this.heightPanelTop = heightPanelTop;
    }

    public String getBackgroundColorBottom() {
        return backgroundColorBottom;
    }

    public void setBackgroundColorBottom(String backgroundColorBottom) {
        this.backgroundColorBottom = backgroundColorBottom;
    }

    public String getBackgroundColorCompany() {
        return backgroundColorCompany;
    }

    public void setBackgroundColorCompany(String backgroundColorCompany) {
        this.backgroundColorCompany = backgroundColorCompany;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getVolume() {
        // 100 unless changed, including after load when the stored JSON has no volume field.
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isRelayEnabled() {
        return enableRelay;
    }

    public void setRelayEnabled(boolean enableRelay) {
        this.enableRelay = enableRelay;
    }
}
