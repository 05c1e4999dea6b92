package de.rallenia.androidutils;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        /** Define Animations
         */
        public static final int double_scale=0x7f040000;
        public static final int rotate=0x7f040001;
    }
    public static final class color {
        /** Colors for smartwatch widgets
         */
        public static final int smart_watch_text_color_grey=0x7f090000;
        public static final int smart_watch_text_color_orange=0x7f090001;
        public static final int smart_watch_text_color_white=0x7f090002;
    }
    public static final class dimen {
        /** Defines for headset widget layout
         */
        public static final int headset_pro_text_size=0x7f080000;
        public static final int headset_pro_control_width=0x7f080001;
        public static final int headset_pro_control_height=0x7f080002;
        /** Defines for smartwatch widget layout
         */
        public static final int smart_watch_widget_height_outer=0x7f080006;
        public static final int smart_watch_widget_height_inner=0x7f080008;
        public static final int smart_watch_widget_width_outer=0x7f080005;
        public static final int smart_watch_widget_width_inner=0x7f080007;
        public static final int smart_watch_widget_text_background_width=0x7f080009;
        public static final int smart_watch_widget_text_background_height=0x7f08000a;
        public static final int smart_watch_control_width=0x7f080003;
        public static final int smart_watch_control_height=0x7f080004;
        public static final int smart_watch_text_size_widget_badge=0x7f080010;
        public static final int smart_watch_text_size_widget_text=0x7f08000f;
        public static final int smart_watch_text_size_widget_time=0x7f08000e;
        public static final int smart_watch_text_size_widget_name=0x7f08000d;
        public static final int smart_watch_text_size_small=0x7f08000c;
        public static final int smart_watch_text_size_normal=0x7f08000b;
    }
    public static final class drawable {
        public static final int badge_counter=0x7f020006;

        public static final int flowers=0x7f02000d;

        /** Position markers to mark the points of interest
         */
        public static final int poi_amenity_atm=0x7f02001e;
        public static final int poi_amenity_bank=0x7f02001f;
        public static final int poi_amenity_bar=0x7f020020;
        public static final int poi_amenity_bench=0x7f020021;
        public static final int poi_amenity_bicycle_parking=0x7f020022;
        public static final int poi_amenity_bicycle_rental=0x7f020023;
        public static final int poi_amenity_biergarten=0x7f020024;
        public static final int poi_amenity_bus_station=0x7f020025;
        public static final int poi_amenity_cafe=0x7f020026;
        public static final int poi_amenity_cinema=0x7f020027;
        public static final int poi_amenity_clock=0x7f020028;
        public static final int poi_amenity_fast_food=0x7f020029;
        public static final int poi_amenity_ice_cream=0x7f02002a;
        public static final int poi_amenity_nightclub=0x7f02002b;
        public static final int poi_amenity_pharmacy=0x7f02002c;
        public static final int poi_amenity_post_box=0x7f02002d;
        public static final int poi_amenity_pub=0x7f02002e;
        public static final int poi_amenity_restaurant=0x7f02002f;
        public static final int poi_amenity_sauna=0x7f020030;
        public static final int poi_amenity_shelter=0x7f020031;
        public static final int poi_amenity_theatre=0x7f020032;
        public static final int poi_amenity_toilets=0x7f020033;
        public static final int poi_historic_castle=0x7f020034;
        public static final int poi_historic_memorial=0x7f020035;
        public static final int poi_historic_monument=0x7f020036;

        public static final int grass_texture=0x7f02000e;
        public static final int headset_pro_cancel_icn=0x7f02000f;
        public static final int headset_pro_focus_xs_icn=0x7f020010;
        public static final int headset_pro_ok_icn=0x7f020011;
        public static final int heart_1=0x7f020012;
        public static final int heart_3=0x7f020014;
        public static final int heart_4=0x7f020015;
        public static final int heart_2=0x7f020013;

        public static final int icon_rotate_user=0x7f02001d;
        public static final int icon_center_user=0x7f02001c;

        public static final int poi_shop_supermarket=0x7f02003f;
        public static final int poi_shop_bakery=0x7f02003e;
        public static final int poi_leisure_water_park=0x7f02003d;
        public static final int poi_leisure_sports_centre=0x7f02003c;
        public static final int poi_leisure_playground=0x7f02003b;
        public static final int poi_leisure_park=0x7f02003a;
        public static final int poi_leisure_marina=0x7f020038;
        public static final int poi_leisure_miniature_golf=0x7f020039;
        public static final int poi_leisure_garden=0x7f020037;

        public static final int poi_unknown=0x7f020045;
        public static final int poi_tourism_zoo=0x7f020044;
        public static final int poi_tourism_viewpoint=0x7f020043;
        public static final int poi_tourism_theme_park=0x7f020042;
        public static final int poi_tourism_museum=0x7f020041;
        public static final int poi_tourism_information=0x7f020040;

        public static final int text_bg=0x7f020051;
        public static final int university=0x7f020058;
        public static final int user_arrow=0x7f020059;
        public static final int water_texture=0x7f02005a;

        public static final int widget_frame=0x7f02005b;
        public static final int workoffice=0x7f02005c;
    }
    public static final class id {
        public static final int ZoomControls=0x7f0b0012;
        public static final int mapsurface=0x7f0b000e;
        public static final int mapview=0x7f0b000d;

        public static final int locationoverlay=0x7f0b000f;
        public static final int routeoverlay=0x7f0b0010;
        public static final int centeruserbutton=0x7f0b0011;

        public static final int screenbase_rootlayout=0x7f0b0024;
        public static final int relativeLayout1=0x7f0b0025;
        public static final int linearLayout1=0x7f0b0026;

        public static final int text_sensorName=0x7f0b0027;
        public static final int text_sensorMAC=0x7f0b0028;

        public static final int image_star=0x7f0b0029;

        public static final int poiImage=0x7f0b001f;
        public static final int poiDescription=0x7f0b0020;

        public static final int text_sensorDevice=0x7f0b002d;
        public static final int sensorDeviceSpinner=0x7f0b002e;
        public static final int text_enableSensorDevice=0x7f0b002f;
        public static final int sensorDeviceEnableToggle=0x7f0b0030;
        public static final int text_sensorInformation=0x7f0b0031;
        public static final int tableLayout1=0x7f0b0032;
        public static final int tableRow1=0x7f0b0033;
        public static final int text_sensorInfo1=0x7f0b0034;
        public static final int edit_sensorInfo1=0x7f0b0035;
        public static final int tableRow2=0x7f0b0036;
        public static final int edit_sensorInfo2=0x7f0b0038;
        public static final int text_sensorInfo2=0x7f0b0037;
        public static final int tableRow3=0x7f0b0039;
        public static final int button_sensorOk=0x7f0b003a;
        public static final int button_sensorCancel=0x7f0b003b;
        public static final int smart_watch_notification_widget_background=0x7f0b003c;
        public static final int smart_watch_notification_widget_text_background=0x7f0b003d;
        public static final int smart_watch_notification_widget_text_time=0x7f0b003e;
        public static final int smart_watch_notification_widget_text_title=0x7f0b003f;
        public static final int smart_watch_notification_widget_text_name=0x7f0b0040;
        public static final int smart_watch_widget_custom_image=0x7f0b0041;
        public static final int smart_watch_widget_custom_text_view=0x7f0b0042;
        public static final int smart_watch_widget_icon=0x7f0b0043;
        public static final int smart_watch_widget_event_counter_badge=0x7f0b0044;
        public static final int smart_watch_widget_event_counter_text=0x7f0b0045;
        public static final int tcdmain=0x7f0b0050;
        public static final int tcdlevelofdetail=0x7f0b0051;
        public static final int tcdseekbar=0x7f0b0052;
        public static final int tcdokbutton=0x7f0b0053;
        public static final int tcdcancelbutton=0x7f0b0054;
    }
    public static final class layout {
        public static final int screenbase=0x7f030008;

        public static final int fragment_map=0x7f030002;
        public static final int poi_info=0x7f030006;

        public static final int sddropdown=0x7f030009;
        public static final int sdspinner=0x7f03000a;
        public static final int sensordialog=0x7f03000c;

        public static final int tilecacherdialog=0x7f030010;
        public static final int smart_watch_notification_widget=0x7f03000d;
        public static final int smart_watch_widget=0x7f03000e;
    }
    public static final class string {
        /** Default application string.
         */
        public static final int cancel=0x7f070006;
        public static final int ok=0x7f070008;
        public static final int defaultText=0x7f070009;
        public static final int tcdtitle=0x7f07000a;
        public static final int tcdlevelofdetail=0x7f07000b;
        public static final int tcddefaultlevelofdetail=0x7f07000d;
        public static final int tcdprogressinfo=0x7f07000c;

        public static final int errorNoCreateIntent=0x7f070061;
        public static final int errorNoDataObject=0x7f070062;
        public static final int sensorConnectionFailed=0x7f070063;
        public static final int sensorConnected=0x7f070064;
        public static final int sensorConnecting=0x7f070065;

        public static final int sensorDevice=0x7f070057;
        public static final int enableSensorDevice=0x7f070058;
        public static final int sensorInformation=0x7f070059;
        public static final int sensorInfo1=0x7f07005a;
        public static final int sensorInfo2=0x7f07005b;

        public static final int sensorToggleOn=0x7f07005c;
        public static final int sensorToggleOff=0x7f07005d;
        public static final int sensorZero=0x7f07005e;
        public static final int sensorCancel=0x7f070060;
        public static final int sensorOk=0x7f07005f;

        /**
         * Defaults for overall categories
         */
        public static final int summary_poi_preferences_screen=0x7f070010;
        public static final int leisure_preferences=0x7f070011;
        public static final int amenity_preferences=0x7f070019;
        public static final int historic_preferences=0x7f070038;
        public static final int information_preferences=0x7f07003d;
        public static final int shop_preferences=0x7f070046;
        public static final int tourism_preferences=0x7f070031;
        public static final int highway_preferences=0x7f07004e;
        /**
         * Defaults for Leisure class Preferences
         */
        public static final int title_leisure_sports_centre_preference=0x7f070012;
        public static final int title_leisure_water_park_preference=0x7f070013;
        public static final int title_leisure_marina_preference=0x7f070014;
        public static final int title_leisure_park_preference=0x7f070015;
        public static final int title_leisure_playground_preference=0x7f070016;
        public static final int title_leisure_garden_preference=0x7f070017;
        public static final int title_leisure_miniature_golf_preference=0x7f070018;
        /**
         * Defaults for Amenity class Preferences
         */
        public static final int title_amenity_restaurant_preference=0x7f07001a;
        public static final int title_amenity_fast_food_preference=0x7f07001b;
        public static final int title_amenity_drinking_water_preference=0x7f07001c;
        public static final int title_amenity_pub_preference=0x7f07001d;
        public static final int title_amenity_post_box_preference=0x7f07001e;
        public static final int title_amenity_bar_preference=0x7f07001f;
        public static final int title_amenity_cafe_preference=0x7f070020;
        public static final int title_amenity_biergarten_preference=0x7f070021;
        public static final int title_amenity_ice_cream_preference=0x7f070022;
        public static final int title_amenity_bicycle_parking_preference=0x7f070023;
        public static final int title_amenity_bicycle_rental_preference=0x7f070024;
        public static final int title_amenity_bus_station_preference=0x7f070025;
        public static final int title_amenity_atm_preference=0x7f070026;
        public static final int title_amenity_bank_preference=0x7f070027;
        public static final int title_amenity_pharmacy_preference=0x7f070028;
        public static final int title_amenity_cinema_preference=0x7f070029;
        public static final int title_amenity_nightclub_preference=0x7f07002a;
        public static final int title_amenity_theatre_preference=0x7f07002b;
        public static final int title_amenity_sauna_preference=0x7f07002c;
        public static final int title_amenity_shelter_preference=0x7f07002d;
        public static final int title_amenity_toilets_preference=0x7f07002e;
        public static final int title_amenity_clock_preference=0x7f07002f;
        public static final int title_amenity_bench_preference=0x7f070030;
        /**
         * Defaults for Historic class Preferences
         */
        public static final int title_historic_castle_preference=0x7f070039;
        public static final int title_historic_memorial_preference=0x7f07003a;
        public static final int title_historic_monument_preference=0x7f07003b;
        public static final int title_historic_wreck_preference=0x7f07003c;
        /**
         * Defaults for Information class Preferences
         */
        public static final int title_information_office_preference=0x7f07003e;
        public static final int title_information_terminal_preference=0x7f07003f;
        public static final int title_information_audioguide_preference=0x7f070040;
        public static final int title_information_guidepost_preference=0x7f070041;
        public static final int title_information_map_preference=0x7f070042;
        public static final int title_information_tactile_map_preference=0x7f070043;
        public static final int title_information_tactile_model_preference=0x7f070044;
        public static final int title_information_board_preference=0x7f070045;
        /**
         * Defaults for Shop class Preferences
         */
        public static final int title_shop_supermarket_preference=0x7f070047;
        public static final int title_shop_bakery_preference=0x7f070048;
        /**
         * Defaults for highway class Preferences
         */
        public static final int title_highway_motorway=0x7f07004f;
        public static final int title_highway_trunk=0x7f070050;
        public static final int title_highway_primary_preference=0x7f070051;
        public static final int title_highway_secondary_preference=0x7f070052;
        public static final int title_highway_tertiary_preference=0x7f070053;
        public static final int title_highway_residential_preference=0x7f070054;
        public static final int title_highway_living_street_preference=0x7f070055;
        public static final int title_highway_track_preference=0x7f070056;
        /**
         * Defaults for tourism class Preferences
         */
        public static final int title_tourism_attraction_preference=0x7f070032;
        public static final int title_tourism_information_preference=0x7f070033;
        public static final int title_tourism_museum_preference=0x7f070034;
        public static final int title_tourism_theme_park_preference=0x7f070035;
        public static final int title_tourism_viewpoint_preference=0x7f070036;
        public static final int title_tourism_zoo_preference=0x7f070037;

        public static final int title_lines_speech_interrupt_enabled=0x7f07004b;
        public static final int title_lines_vibration_enabled=0x7f07004a;
        public static final int title_lines_preferences_checkbox=0x7f070049;
        public static final int title_lines_preferences_screen=0x7f07004c;
        public static final int summary_lines_preferences_screen=0x7f07004d;

        public static final int title_poi_preferences_screen=0x7f07000f;
        public static final int title_poi_preferences_checkbox=0x7f07000e;
    }
    public static final class xml {
        public static final int linespreferences=0x7f050000;

        public static final int poipreferences=0x7f050001;
    }
}
