package com.solvirio.apklib;

public final class R
{
    public static final class layout
    {
        public static int dialog_number_picker=0x7f030000;
        public static int number_picker=0x7f030001;
        public static int number_picker_dialog=0x7f030002;
        public static int pref_number_picker=0x7f030003;
        public static int two_line_notification=0x7f030004;
    }
    public static final class string
    {
        public static int Dummy=0x7f050000;
        public static int Solvirio_apklib_Version=0x7f050002;
        public static int Two_Line_Style_Icon=0x7f050001;
        public static int dialog_cancel=0x7f050006;
        public static int dialog_picker_title=0x7f050007;
        public static int dialog_set_number=0x7f050005;
        public static int number_picker_dialog_title=0x7f050003;
        public static int number_set=0x7f050004;
    }
    public static final class id
    {
        public static int Number_Picker=0x7f070004;
        public static int decrement=0x7f070003;
        public static int increment=0x7f070001;
        public static int num_picker=0x7f070000;
        public static int pref_num_picker=0x7f070005;
        public static int timepicker_input=0x7f070002;
    }
    public static final class styleable
    {
        // maxValue, startRange, endRange, defaultValue, wrap
        public static final int[] numberpicker=new int[]
        {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005
        };
        public static int numberpicker_defaultValue=3;
        public static int numberpicker_endRange=2;
        public static int numberpicker_maxValue=0;
        public static int numberpicker_startRange=1;
        public static int numberpicker_wrap=4;

        // android:prompt, minValue, maxValue
        public static final int[] PickerButton = new int[]
	    {
        	0x0101017b,
	    	0x7f010000,
	    	0x7f010001
	    };
        public static int PickerButton_android_prompt = 0;
        public static int PickerButton_minValue = 1;
        public static int PickerButton_maxValue = 2;
    }
}
