package com.garberia.bplower;

public final class R {
    public static final class array {
        public static final int executeTimes=0x7f060004;
        public static final int executeTimes_value=0x7f060005;
        public static final int musicSelect=0x7f060000;
        public static final int musicSelect_value=0x7f060001;
        public static final int timesSelect=0x7f060002;
        public static final int timesSelect_value=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int about_clicked=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int btnresult=0x7f020003;
        public static final int clickbtnresult=0x7f020004;
        public static final int cover=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int list_divider=0x7f020007;
        public static final int nbook=0x7f020008;
        public static final int nbook2=0x7f020009;
        public static final int pause=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int setting=0x7f02000c;
        public static final int setting2=0x7f02000d;
        public static final int style=0x7f02000e;
    }
    public static final class id {
        public static final int Button01=0x7f08000c;
        public static final int Button02=0x7f08000d;
        public static final int IbtnAbout=0x7f08000b;
        public static final int IbtnEnter=0x7f08000a;
        public static final int IbtnNoteB=0x7f080017;
        public static final int IbtnPlay=0x7f080016;
        public static final int IbtnSetting=0x7f080018;
        public static final int admogo_layout=0x7f080008;
        public static final int btnAdd=0x7f080009;
        public static final int btnCancel=0x7f080007;
        public static final int btnDelete=0x7f080006;
        public static final int btnEdit=0x7f080005;
        public static final int bvShow=0x7f08000f;
        public static final int content=0x7f08001a;
        public static final int openandsmail=0x7f080019;
        public static final int progress=0x7f080015;
        public static final int rllayout=0x7f080011;
        public static final int tvExhale=0x7f080010;
        public static final int tvInhale=0x7f08000e;
        public static final int txtContent=0x7f080004;
        public static final int txtCurrent=0x7f080012;
        public static final int txtDBP=0x7f080003;
        public static final int txtDate=0x7f080000;
        public static final int txtExeTime=0x7f080001;
        public static final int txtSBP=0x7f080002;
        public static final int txtSpeed=0x7f080014;
        public static final int txtTotal=0x7f080013;
        public static final int wbabout=0x7f08001b;
    }
    public static final class layout {
        public static final int diary_edit=0x7f030000;
        public static final int diary_list=0x7f030001;
        public static final int first=0x7f030002;
        public static final int main=0x7f030003;
        public static final int showinfo=0x7f030004;
        public static final int showlist=0x7f030005;
        public static final int webabout=0x7f030006;
    }
    public static final class raw {
        public static final int bplower=0x7f050000;
        public static final int music1=0x7f050001;
        public static final int music10=0x7f050002;
        public static final int music2=0x7f050003;
        public static final int music20=0x7f050004;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class xml {
        public static final int setting_pref=0x7f040000;
    }
}
