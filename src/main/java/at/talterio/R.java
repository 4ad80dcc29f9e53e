package at.talterio;

public final class R {
	public static final class attr {
	}
	public static final class dimen {
		public static final int aboutText=0x7f040004;
		public static final int btnText=0x7f040002;
		public static final int btnText_land=0x7f040003;
		public static final int headlineText=0x7f040001;
		public static final int leftPadding=0x7f040000;
		public static final int link=0x7f040005;
	}
	public static final class drawable {
		public static final int background_cr_tile=0x7f020000;
		public static final int keepwifi_icon=0x7f020001;
		public static final int keepwifi_icon_small=0x7f020002;
		public static final int keepwifi_notify=0x7f020003;
		public static final int keepwifi_notify_on=0x7f020004;
	}
	public static final class id {
		public static final int contact_view=0x7f060000;
		public static final int headline=0x7f060002;
		public static final int scrollView=0x7f060001;
		public static final int startButton=0x7f060004;
		public static final int stateIndicator=0x7f060003;
		public static final int stopButton=0x7f060005;
	}
	public static final class layout {
		public static final int about=0x7f030000;
		public static final int main=0x7f030001;
	}
	public static final class string {
		public static final int about=0x7f050005;
		public static final int about_menu=0x7f050009;
		public static final int about_menu_msg=0x7f05000a;
		public static final int app_name=0x7f050000;
		public static final int blog_link=0x7f05000d;
		public static final int headline=0x7f050006;
		public static final int notify_on_off=0x7f05000e;
		public static final int ok=0x7f05000b;
		public static final int service_name=0x7f05000f;
		public static final int service_started=0x7f050003;
		public static final int service_state_started=0x7f050007;
		public static final int service_state_stopped=0x7f050008;
		public static final int service_stopped=0x7f050004;
		public static final int startBtn=0x7f050001;
		public static final int stopBtn=0x7f050002;
		public static final int state_in_statusbar=0x7f05000c;
	}
}
