package com.renmelor.deadspace_sonyericsson;

public final class R 
{
	public static final class style
	{
		public static final int Theme_NoBackgroundFullscreen = 0x7f030000;
	}
    public static final class string
    {
        public static final int app_name = 2130968576;
        public static final int icon_name = 2130968577;
        public static final int xperiaplayoptimized_content = 2130968578;
    }
    
    public static final class drawable 
    {
        public static final int deadspace = 2130837504;
        public static final int icon = 2130837505;
	}
    
    public static final class attr
    {
    }
}
