package privarel.sysinfowidget;

public final class R {
    public static final class array {
        public static final int app_list_defclick_id=0x7f06000a;
        public static final int app_list_defclick_value=0x7f06000b;
        public static final int app_list_filter_id=0x7f060008;
        public static final int app_list_filter_value=0x7f060009;
        public static final int app_list_sort_id=0x7f060006;
        public static final int app_list_sort_value=0x7f060007;
        public static final int textcolor_widget_id=0x7f060004;
        public static final int textcolor_widget_value=0x7f060005;
        public static final int theme_activities_id=0x7f060002;
        public static final int theme_activities_value=0x7f060003;
        public static final int theme_widget_id=0x7f060000;
        public static final int theme_widget_value=0x7f060001;
    }
    public static final class attr {
        /** Attribute used to set the minimum value.
         Default value is 0.
        */
        public static final int min=0x7f010000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int apps=0x7f020001;
        public static final int black_gradient=0x7f020002;
        public static final int blue_gradient=0x7f020003;
        public static final int donate=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int keys=0x7f020006;
        public static final int refresh=0x7f020007;
        public static final int remove=0x7f020008;
        public static final int settings=0x7f020009;
        public static final int white_gradient=0x7f02000a;
    }
    public static final class id {
        public static final int ImageView01=0x7f09001c;
        public static final int LinearLayout01=0x7f09001b;
        public static final int LinearLayout03=0x7f09001f;
        public static final int TextView01=0x7f09001d;
        public static final int details_Layout=0x7f090000;
        public static final int details_LayoutBattery=0x7f090017;
        public static final int details_LayoutIS=0x7f09000b;
        public static final int details_LayoutRAM=0x7f090013;
        public static final int details_LayoutSC=0x7f09000f;
        public static final int details_LayoutSD=0x7f090007;
        public static final int details_LayoutSS=0x7f090003;
        public static final int details_PrgBarBattery=0x7f09001a;
        public static final int details_PrgBarIS=0x7f09000e;
        public static final int details_PrgBarRAM=0x7f090016;
        public static final int details_PrgBarSC=0x7f090012;
        public static final int details_PrgBarSD=0x7f09000a;
        public static final int details_PrgBarSS=0x7f090006;
        public static final int details_txtBattery=0x7f090018;
        public static final int details_txtIS=0x7f09000c;
        public static final int details_txtPercBattery=0x7f090019;
        public static final int details_txtPercIS=0x7f09000d;
        public static final int details_txtPercRAM=0x7f090015;
        public static final int details_txtPercSC=0x7f090011;
        public static final int details_txtPercSD=0x7f090009;
        public static final int details_txtPercSS=0x7f090005;
        public static final int details_txtRAM=0x7f090014;
        public static final int details_txtSC=0x7f090010;
        public static final int details_txtSD=0x7f090008;
        public static final int details_txtSS=0x7f090004;
        public static final int linearLayout1=0x7f090002;
        public static final int menu_activate=0x7f090029;
        public static final int menu_applications=0x7f090026;
        public static final int menu_donate=0x7f090028;
        public static final int menu_refresh=0x7f090024;
        public static final int menu_remove_ads=0x7f090027;
        public static final int menu_settings=0x7f090025;
        public static final int news_TextNews=0x7f09001e;
        public static final int news_btnOk=0x7f090020;
        public static final int scrollView1=0x7f090001;
        public static final int settings_layout=0x7f090021;
        public static final int widget_LL1=0x7f090022;
        public static final int widget_txt=0x7f090023;
    }
    public static final class layout {
        public static final int details=0x7f030000;
        public static final int news=0x7f030001;
        public static final int settings=0x7f030002;
        public static final int widget_black=0x7f030003;
        public static final int widget_blue=0x7f030004;
        public static final int widget_transp=0x7f030005;
        public static final int widget_white=0x7f030006;
    }
    public static final class menu {
        public static final int details=0x7f080000;
    }
    public static final class raw {
        public static final int news=0x7f050000;
    }
    public static final class string {
        public static final int about_Activated=0x7f070059;
        public static final int about_Created=0x7f070058;
        public static final int app_activate=0x7f070004;
        public static final int app_author=0x7f070001;
        public static final int app_donate=0x7f070003;
        public static final int app_mysite=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int battery=0x7f070015;
        public static final int cancel=0x7f070039;
        public static final int close=0x7f070038;
        public static final int details=0x7f070025;
        public static final int details_free=0x7f070011;
        public static final int details_title=0x7f070026;
        public static final int details_total=0x7f070010;
        public static final int error=0x7f070037;
        public static final int health=0x7f07001c;
        public static final int health_dead=0x7f07001f;
        public static final int health_good=0x7f07001d;
        public static final int health_overheat=0x7f07001e;
        public static final int health_overvoltage=0x7f070020;
        public static final int health_unspecifiedfailure=0x7f070021;
        public static final int internal_storage=0x7f070009;
        public static final int internal_storage_long=0x7f07000c;
        public static final int menu_activate=0x7f07002f;
        public static final int menu_activate_Already=0x7f070031;
        public static final int menu_activate_Error=0x7f070034;
        public static final int menu_activate_NO=0x7f070033;
        public static final int menu_activate_OK=0x7f070032;
        public static final int menu_activate_dialog=0x7f070030;
        public static final int menu_applications=0x7f070029;
        public static final int menu_applications_error=0x7f07002a;
        public static final int menu_donate=0x7f07002c;
        public static final int menu_donate_dialog=0x7f07002d;
        public static final int menu_donate_loading=0x7f07002e;
        public static final int menu_refresh=0x7f070027;
        public static final int menu_remove_ads=0x7f07002b;
        public static final int menu_settings=0x7f070028;
        public static final int news=0x7f07005a;
        public static final int no=0x7f070036;
        public static final int ok=0x7f07003a;
        public static final int prefs_details_freeperc=0x7f070049;
        public static final int prefs_exportprefs=0x7f07004b;
        public static final int prefs_exportprefs_error=0x7f07004e;
        public static final int prefs_exportprefs_message=0x7f07004c;
        public static final int prefs_exportprefs_ok=0x7f07004d;
        public static final int prefs_freecolor=0x7f07003d;
        public static final int prefs_general=0x7f07004a;
        public static final int prefs_importprefs=0x7f07004f;
        public static final int prefs_importprefs_error=0x7f070052;
        public static final int prefs_importprefs_message=0x7f070050;
        public static final int prefs_importprefs_ok=0x7f070051;
        public static final int prefs_myprograms=0x7f070056;
        public static final int prefs_mysite=0x7f070057;
        public static final int prefs_ratecommentsfeedback=0x7f070055;
        public static final int prefs_resetdefault=0x7f070053;
        public static final int prefs_resetdefault_message=0x7f070054;
        public static final int prefs_saved=0x7f07003f;
        public static final int prefs_textcolor=0x7f07003c;
        public static final int prefs_theme=0x7f07003b;
        public static final int prefs_totcolor=0x7f07003e;
        public static final int prefs_widget_battery=0x7f070047;
        public static final int prefs_widget_decimals=0x7f070040;
        public static final int prefs_widget_is=0x7f070044;
        public static final int prefs_widget_onlyfree=0x7f070041;
        public static final int prefs_widget_ram=0x7f070046;
        public static final int prefs_widget_refresh=0x7f070048;
        public static final int prefs_widget_sc=0x7f070045;
        public static final int prefs_widget_sd=0x7f070043;
        public static final int prefs_widget_ss=0x7f070042;
        public static final int ram=0x7f070014;
        public static final int sd_card=0x7f070008;
        public static final int sd_card_not_present=0x7f070012;
        public static final int sd_card_not_present_long=0x7f070013;
        public static final int status=0x7f070016;
        public static final int status_charging=0x7f070017;
        public static final int status_discharging=0x7f070018;
        public static final int status_full=0x7f07001a;
        public static final int status_notcharging=0x7f070019;
        public static final int system_cache=0x7f07000a;
        public static final int system_cache_long=0x7f07000d;
        public static final int system_storage=0x7f070007;
        public static final int system_storage_long=0x7f07000b;
        public static final int technology=0x7f070024;
        public static final int temperature=0x7f070023;
        public static final int unknown=0x7f07001b;
        public static final int version=0x7f070005;
        public static final int voltage=0x7f070022;
        public static final int widget_loading=0x7f07000e;
        public static final int widget_name=0x7f070006;
        public static final int widget_update=0x7f07000f;
        public static final int yes=0x7f070035;
    }
    public static final class styleable {
        /** Attributes that can be used with a SeekBarPreference.
           @see #SeekBarPreference_min
         */
        public static final int[] SeekBarPreference = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link privarel.sysinfowidget.R.attr#min}
          attribute's value can be found in the {@link #SeekBarPreference} array.
          @attr name privarel.sysinfowidget:min
        */
        public static final int SeekBarPreference_min = 0;
    }
    public static final class xml {
        public static final int details_row_black=0x7f040000;
        public static final int details_row_white=0x7f040001;
        public static final int preferences=0x7f040002;
        public static final int sysinfowidget_info=0x7f040003;
        public static final int widget_back_black=0x7f040004;
        public static final int widget_back_blue=0x7f040005;
        public static final int widget_back_transp=0x7f040006;
        public static final int widget_back_white=0x7f040007;
    }
}
