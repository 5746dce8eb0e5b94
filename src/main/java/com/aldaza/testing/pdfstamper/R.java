package com.aldaza.testing.pdfstamper;

public final class R {
    private R() {}

    public static final class color {
        public static int backgroundColor = 0x7f05001d;
        public static int backgroundColor2 = 0x7f05001e;
        public static int black = 0x7f050023;
        public static int flashLightColor = 0x7f05005e;
        public static int primaryColor = 0x7f0502f3;
        public static int stampPlaceholderColor = 0x7f050302;
        public static int txtStampH1Color = 0x7f05030b;
        public static int txtStampH2Color = 0x7f05030c;
        public static int txtStampUserInfoColor = 0x7f05030d;
        public static int txtStampUserWarningColor = 0x7f05030e;
        public static int white = 0x7f05030f;

        private color() {}
    }

    public static final class drawable {
        public static int battery = 0x7f07007b;
        public static int battery0 = 0x7f07007c;
        public static int battery100 = 0x7f07007d;
        public static int battery20 = 0x7f07007e;
        public static int battery50 = 0x7f07007f;
        public static int battery50g = 0x7f070080;
        public static int battery80 = 0x7f070081;
        public static int dialog_background = 0x7f07008f;
        public static int document = 0x7f070090;
        public static int edit_text_background = 0x7f070091;
        public static int footer_background_and_topline = 0x7f070092;
        public static int ic_launcher_background = 0x7f07009d;
        public static int ic_launcher_foreground = 0x7f07009e;
        public static int keymo = 0x7f0700a8;
        public static int rounded_background = 0x7f0700f1;
        public static int stamp_background_dark = 0x7f0700f2;
        public static int stamp_background_white = 0x7f0700f3;
        public static int stamp_border = 0x7f0700f4;
        public static int stamp_border_outside = 0x7f0700f5;

        private drawable() {}
    }

    public static final class id {
        public static int StampBoarder = 0x7f08000c;
        public static int StampPlaceholder = 0x7f08000d;
        public static int bs_surface_view = 0x7f080065;
        public static int buttonCancel = 0x7f080066;
        public static int buttonDone = 0x7f080067;
        public static int buttonOpenPDF = 0x7f080068;
        public static int buttonOpenPDFImage = 0x7f080069;
        public static int buttonOpenPDFInnerView = 0x7f08006a;
        public static int buttonOpenPDFText = 0x7f08006b;
        public static int buttonStamp = 0x7f08006d;
        public static int closeButton = 0x7f080082;
        public static int footer_layout = 0x7f0800d2;
        public static int imageViewBattery = 0x7f0800ed;
        public static int layoutTimer = 0x7f0800fa;
        public static int loading_animation = 0x7f080103;
        public static int ok_animation = 0x7f080154;
        public static int pinDialogTitle = 0x7f080174;
        public static int pinInput = 0x7f080175;
        public static int progressBar = 0x7f080179;
        public static int stampBackgroundView = 0x7f0801bb;
        public static int stampContainer = 0x7f0801bc;
        public static int stampView = 0x7f0801bd;
        public static int stampViewMain = 0x7f0801be;
        public static int textViewH1 = 0x7f0801e0;
        public static int textViewH2 = 0x7f0801e1;
        public static int textViewRemainingTimeLabel = 0x7f0801e2;
        public static int textViewTimer = 0x7f0801e3;
        public static int textViewUserInfo = 0x7f0801e4;
        public static int textView_returnDevice = 0x7f0801e5;
        public static int toolbar = 0x7f0801f4;
        public static int view_darkener = 0x7f080209;
        public static int webView = 0x7f080212;
        public static int webviewContainer = 0x7f080213;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int dialog_input_pin = 0x7f0b002d;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int loading = 0x7f0f0000;
        public static int ok = 0x7f0f0001;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int bt_required = 0x7f100024;
        public static int bt_required_en = 0x7f100025;
        public static int bt_turn_on = 0x7f100026;
        public static int bt_turn_on_en = 0x7f100027;
        public static int cancel = 0x7f10002f;
        public static int certify_pdf = 0x7f100030;
        public static int certify_pdf_en = 0x7f100031;
        public static int close = 0x7f100036;
        public static int confirm = 0x7f100037;
        public static int device_no_connect = 0x7f100038;
        public static int device_no_connect_en = 0x7f100039;
        public static int error_message = 0x7f10003c;
        public static int error_message_en = 0x7f10003d;
        public static int input_pin = 0x7f100043;
        public static int invoice_number = 0x7f100044;
        public static int msg_connection_timeout = 0x7f10006c;
        public static int msg_connection_timeout_en = 0x7f10006d;
        public static int msg_data_sent = 0x7f10006e;
        public static int msg_data_sent_en = 0x7f10006f;
        public static int msg_invalid_pin = 0x7f100070;
        public static int msg_invalid_pin_en = 0x7f100071;
        public static int open_no_app_found = 0x7f1000b0;
        public static int open_no_app_found_en = 0x7f1000b1;
        public static int open_no_app_found_keyseal = 0x7f1000b2;
        public static int open_no_app_found_keyseal_en = 0x7f1000b3;
        public static int open_pdf = 0x7f1000b4;
        public static int open_pdf_en = 0x7f1000b5;
        public static int pin_hint = 0x7f1000bb;
        public static int place_hanko_above = 0x7f1000bc;
        public static int place_hanko_above_en = 0x7f1000bd;
        public static int place_hanko_below = 0x7f1000be;
        public static int place_hanko_below_en = 0x7f1000bf;
        public static int remaining_time = 0x7f1000c0;
        public static int remaining_time_en = 0x7f1000c1;
        public static int stat_accessing_user_data = 0x7f1000c8;
        public static int stat_accessing_user_data_en = 0x7f1000c9;
        public static int stat_attaching_inkan = 0x7f1000ca;
        public static int stat_attaching_inkan_en = 0x7f1000cb;
        public static int stat_connected = 0x7f1000cc;
        public static int stat_connected_en = 0x7f1000cd;
        public static int stat_connecting = 0x7f1000ce;
        public static int stat_connecting_en = 0x7f1000cf;
        public static int stat_decoding_image = 0x7f1000d0;
        public static int stat_decoding_image_en = 0x7f1000d1;
        public static int stat_disconnected = 0x7f1000d2;
        public static int stat_disconnected_en = 0x7f1000d3;
        public static int stat_disconnecting = 0x7f1000d4;
        public static int stat_disconnecting_en = 0x7f1000d5;
        public static int stat_getting_image = 0x7f1000d6;
        public static int stat_getting_image_en = 0x7f1000d7;
        public static int stat_image_decoded = 0x7f1000d8;
        public static int stat_image_decoded_en = 0x7f1000d9;
        public static int stat_looking_4_ks = 0x7f1000da;
        public static int stat_looking_4_ks_en = 0x7f1000db;
        public static int stat_pin_valid = 0x7f1000dc;
        public static int stat_pin_valid_en = 0x7f1000dd;
        public static int stat_posting_data = 0x7f1000de;
        public static int stat_posting_data_en = 0x7f1000df;
        public static int stat_process_complete = 0x7f1000e0;
        public static int stat_process_complete_en = 0x7f1000e1;
        public static int stat_res_cant_connect = 0x7f1000e2;
        public static int stat_res_cant_connect_en = 0x7f1000e3;
        public static int stat_res_decoding_error = 0x7f1000e4;
        public static int stat_res_decoding_error_en = 0x7f1000e5;
        public static int stat_res_ks_not_activated = 0x7f1000e6;
        public static int stat_res_ks_not_activated_en = 0x7f1000e7;
        public static int stat_res_ks_timed_out = 0x7f1000e8;
        public static int stat_res_ks_timed_out_en = 0x7f1000e9;
        public static int stat_unactivated_keyseal_detected = 0x7f1000ea;
        public static int stat_unactivated_keyseal_detected_en = 0x7f1000eb;
        public static int stat_validating_pin = 0x7f1000ec;
        public static int stat_validating_pin_en = 0x7f1000ed;
        public static int text_applying_cert = 0x7f1000ef;
        public static int text_applying_cert_en = 0x7f1000f0;
        public static int text_please_wait = 0x7f1000f1;
        public static int text_please_wait_en = 0x7f1000f2;
        public static int text_processing = 0x7f1000f3;
        public static int text_processing_data = 0x7f1000f4;
        public static int text_processing_data_en = 0x7f1000f5;
        public static int text_processing_en = 0x7f1000f6;
        public static int text_return_to_driver = 0x7f1000f7;
        public static int text_return_to_driver_en = 0x7f1000f8;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_PDFStamper = 0x7f110078;
        public static int Theme_PDFStamper = 0x7f110275;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_paths = 0x7f130002;

        private xml() {}
    }
}
