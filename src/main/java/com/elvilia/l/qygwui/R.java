package com.elvilia.l.qygwui;

public final class R
{
	public static final class attr
	{
		public static final int color1 = 2130771968;
	}
                            
	public static final class drawable
	{
		public static final int little_monk = 2130968607;
	}
	public static final class id
	{
		public static final int float_id = 2131034120;
		public static final int imageView1 = 2131034132;
		public static final int imageView10 = 2131034133;
		public static final int imageView11 = 2131034134;
		public static final int imageView12 = 2131034135;
		public static final int imageView2 = 2131034136;
		public static final int imageView3 = 2131034137;
		public static final int imageView4 = 2131034138;
		public static final int imageView5 = 2131034139;
		public static final int imageView6 = 2131034140;
		public static final int imageView7 = 2131034141;
		public static final int imageView8 = 2131034142;
		public static final int imageView9 = 2131034143;
		public static final int main_dfv = 2131034149;
		public static final int monk_relative_root = 2131034150;
		public static final int tag_ind = 2131034160;
		public static final int tag_touch = 2131034161;
		public static final int webViewLayout = 2131034731;
	}
	public static final class layout
	{
		public static final int float_gamelist = 2131099648;
		public static final int float_littlemonk_layout = 2131099649;
		public static final int qygwui_webgameview = 2131099661;
	}
    
	public static final class string
	{
		public static final int app_name = 2131230720;
		public static final int todo = 2131230762;
	}
    
	public static final class styleable
	{
		/** Attributes that can be used with a DraggableFlagView.
		 */
		public static final int[] DraggableFlagView =
		{
			0x7f010000
		};
		/** Constant value: 0 (0x00000000) */
		public static final int DraggableFlagView_color1 = 0;
	};
};
