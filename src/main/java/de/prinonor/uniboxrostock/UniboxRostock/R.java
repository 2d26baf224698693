package de.prinonor.uniboxrostock.UniboxRostock;

public final class R
{
	public static final class attr
	{
	}

	public static final class drawable
	{
		public static final int add_to = 2130837504;
		public static final int icon = 2130837505;
		public static final int splash = 2130837506;
		public static final int splashimg = 2130837507;
	}

	public static final class string
	{
		public static final int add_to_app = 2130968577;
		public static final int app_name = 2130968576;
	}

	public static final class xml
	{
		public static final int config = 2130903040;
	}
}
