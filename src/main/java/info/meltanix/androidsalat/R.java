package info.meltanix.androidsalat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int AM_PM=0x7f080002;
        public static final int HOURS_12=0x7f080000;
        public static final int HOURS_24=0x7f080001;
        public static final int POLARITY=0x7f080003;
    }
    public static final class drawable {
        public static final int directory_icon=0x7f02001a;
        public static final int directory_up=0x7f02001b;
        public static final int file_icon=0x7f02001c;
        public static final int ic_launcher=0x7f02001e;
        public static final int icon=0x7f020023;
    }
    public static final class string {
        public static final int ALERTS=0x7f040059;
        public static final int ALTITUDE=0x7f040026;
        public static final int AVAILABLE=0x7f040053;
        public static final int BACK=0x7f04003e;
        public static final int CHANGE=0x7f040054;
        public static final int CITY=0x7f040025;
        public static final int CLEAR=0x7f040030;
        public static final int CLOSE=0x7f04005c;
        public static final int CONFIRMATION=0x7f04004d;
        public static final int COPIED_TO_CLIPBOARD=0x7f04004b;
        public static final int COPY=0x7f04004a;
        public static final int DOWNLOADED=0x7f040052;
        public static final int DOWNLOADING=0x7f040039;
        public static final int EDIT=0x7f04005f;
        public static final int ENTER_PASSWORD=0x7f040037;
        public static final int FAR=0x7f04003c;
        public static final int GO=0x7f040047;
        public static final int INPUT=0x7f040031;
        public static final int INPUT_LANGUAGE=0x7f040033;
        public static final int IS_SELECTED=0x7f040029;
        public static final int KEYWORDS=0x7f040058;
        public static final int LOADING=0x7f040043;
        public static final int LOCATION=0x7f040057;
        public static final int MINUTES=0x7f040041;
        public static final int NA=0x7f040027;
        public static final int NA_SPEECH_RECOGNITION=0x7f040044;
        public static final int NEAR=0x7f04003d;
        public static final int NOTE=0x7f04005e;
        public static final int NOT_SUPPORTED=0x7f040048;
        public static final int NO_INTERNET=0x7f04003f;
        public static final int NO_STORAGE_EXT=0x7f040040;
        public static final int OK=0x7f040042;
        public static final int OPEN_APPLICATION=0x7f04005b;
        public static final int OPEN_FILE=0x7f04002c;
        public static final int OUTPUT=0x7f040032;
        public static final int OUTPUT_LANGUAGE=0x7f040034;
        public static final int PASSWORD=0x7f040036;
        public static final int PAUSE=0x7f04003a;
        public static final int PAUSED=0x7f040038;
        public static final int RATEAPP=0x7f040045;
        public static final int READ_FROM_FILE=0x7f04002e;
        public static final int REFRESH=0x7f040055;
        public static final int REMOVE=0x7f04005d;
        public static final int REMOVE_ADS=0x7f04005a;
        public static final int RESUME=0x7f04003b;
        public static final int RETRIEVED_FROM_CLOUD=0x7f040051;
        public static final int SAVED_TO_CLOUD=0x7f040050;
        public static final int SAVE_FILE=0x7f04002d;
        public static final int SAVE_TO_FILE=0x7f04002f;
        public static final int SEARCH=0x7f040046;
        public static final int SELECT_FILE=0x7f04002b;
        public static final int SELECT_FOLDER=0x7f04002a;
        public static final int SETTINGS=0x7f040035;
        public static final int SHARE=0x7f040028;
        public static final int SHARE_SEND=0x7f04004f;
        public static final int SUCCESSFUL=0x7f040056;
        public static final int SYNCING=0x7f04004e;
        public static final int UPDATING=0x7f040049;
        public static final int VIBRATION=0x7f04004c;
        public static final int app_name=0x7f040060;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
