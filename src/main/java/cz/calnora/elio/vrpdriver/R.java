package cz.calnora.elio.vrpdriver;

public final class R {

    public static final class array {
        public static final int lineLengthEntries = 2130771968;
        public static final int lineLengthValues = 2130771969;
    }

    public static final class color {
        public static final int colorAccent = 2130837504;
        public static final int colorPrimary = 2130837505;
        public static final int colorPrimaryDark = 2130837506;
        public static final int ic_launcher_background = 2130837507;
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2130903041;
        public static final int ic_launcher_foreground = 2130903042;
    }

    public static final class id {
        public static final int button_done = 2130968576;
        public static final int editText_code = 2130968577;
        public static final int editText_company = 2130968578;
        public static final int editText_dkp = 2130968579;
        public static final int editText_ico = 2130968580;
    }

    public static final class layout {
        public static final int layout_edit_license = 2131034112;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131099648;
        public static final int ic_launcher_foreground = 2131099649;
        public static final int ic_launcher_round = 2131099650;
    }

    public static final class string {
        public static final int ACTIVE = 2131165184;
        public static final int ADD_LICENSE = 2131165185;
        public static final int APP_NAME = 2131165186;
        public static final int BLUETOOTH_PRINTER = 2131165187;
        public static final int CHARS_ON_LINE = 2131165188;
        public static final int CHOOSE_ON_PROBLEM = 2131165189;
        public static final int CLICK_TO_CHECK = 2131165190;
        public static final int CODE = 2131165191;
        public static final int CODE_ = 2131165192;
        public static final int COMPANY = 2131165193;
        public static final int COMPANY_ = 2131165194;
        public static final int CUT = 2131165195;
        public static final int CUT_DOCUMENT = 2131165196;
        public static final int DKP = 2131165197;
        public static final int DKP_ = 2131165198;
        public static final int ERROR = 2131165199;
        public static final int ICO = 2131165200;
        public static final int ICO_ = 2131165201;
        public static final int INNER_PRINTER = 2131165202;
        public static final int LICENCE_NOT_VERIFIED = 2131165203;
        public static final int LICENCE_VERIFIED = 2131165204;
        public static final int LICENSE = 2131165205;
        public static final int LICENSE_DATA = 2131165206;
        public static final int LICENSE_NOT_VALID = 2131165207;
        public static final int LIST_LICENSES = 2131165208;
        public static final int LIST_OF_SERVICES = 2131165209;
        public static final int NARROW_FONT = 2131165210;
        public static final int NARROW_FONT_DESCRIPTION = 2131165211;
        public static final int NO = 2131165212;
        public static final int NO_LICENCE = 2131165213;
        public static final int OPEN_CASHBOX = 2131165214;
        public static final int OPEN_CASHBOX_DESCRIPTION = 2131165215;
        public static final int REMOVE_DIACCRITICS = 2131165216;
        public static final int SERVICE_DESCRIPTION = 2131165217;
        public static final int SERVICE_VENDOR = 2131165218;
        public static final int VERIFIED = 2131165219;
        public static final int VERIFY = 2131165220;
        public static final int VERIFYING_OF_LICENSE_ = 2131165221;
        public static final int WRONG_DKP = 2131165222;
        public static final int YES = 2131165223;
    }

    public static final class xml {
        public static final int network_security_config = 2131230720;
        public static final int pref_printing = 2131230721;
        public static final int transfer_print_service = 2131230722;
    }
}
