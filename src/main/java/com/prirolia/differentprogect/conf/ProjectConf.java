/*
 * Maps a chosen ProjectConfEnum value to three strings (a folder-style name, a publish link and an
 * upgrade-check address) and copies them into the static fields path_name, upload_path and
 * check_upgrade_path of GlobalData. The strings live in three parallel enums whose constant names
 * line up, so each case of setProgectConf reads the same constant from all three. A lazily created
 * singleton keeps the last selection, and GlobalData holds the chosen values only after
 * setProgectConf has run.
 */
package com.prirolia.differentprogect.conf;

import com.prirolia.global.GlobalData;

public class ProjectConf {
	/**
	 * 项目代号文件名称枚举
	 * */
	public enum FILEPATH {
		/**
		 * Constant names here differ from ProjectConfEnum (PRIROLIA vs VANHI, HOARUI vs BRASAVIK),
		 * so the mapping lives only in the switch in setProgectConf.
		 */
		PRIROLIA("YunHai"),HOARUI("BrasaVik"),SLINK("Slink"),JIACHANG("JiaChang");
		private String path;
		
		private FILEPATH(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}
	
	/**
	 * 项目发布链接
	 * */
	public enum UPLOADPATH {
		PRIROLIA("http://a.app.qq.com/o/simple.jsp?pkgname=com.prirolia.system"),
		HOARUI("http://a.app.qq.com/o/simple.jsp?pkgname=com.brasavik.smart"),
		SLINK("http://a.app.qq.com/o/simple.jsp?pkgname=com.slink.smart"),
		JIACHANG("http://a.app.qq.com/o/simple.jsp?pkgname=com.jiachang.smart");
		
		private String path;
		private int index;
		
		private UPLOADPATH(String path) {
			this.path = path;
		}
		
		public String getPath() {
			return path;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * 获取upgrade链接
	 * */
	public enum CHECKUPGRADEPATH {
		/**
		 * All four constants carry the same address, so the chosen project never changes
		 * check_upgrade_path.
		 */
		PRIROLIA("http://203.0.113.10:223/rsq/appsystem/version.json"),
		HOARUI("http://203.0.113.10:223/rsq/appsystem/version.json"),
		SLINK("http://203.0.113.10:223/rsq/appsystem/version.json"),
		JIACHANG("http://203.0.113.10:223/rsq/appsystem/version.json");
		
		private String path;
		
		private CHECKUPGRADEPATH(String path) {
			this.path = path;
		}
		
		public String getPath() {
			return path;
		}
	}
	
	private static ProjectConf instance;
	private ProjectConfEnum projectConfEnum;
	
	private ProjectConf(){}
	
	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static ProjectConf getInstance(){
		if (instance == null) {
			instance = new ProjectConf();
		}
		return instance;
	}
	
	public void setProgectConf(ProjectConfEnum projectConfEnum){
		// The field is stored before the switch, so a null argument is saved and then makes the
		// switch throw NullPointerException without touching GlobalData.
		this.projectConfEnum = projectConfEnum;
		switch (projectConfEnum) {
		case VANHI:
			GlobalData.path_name = FILEPATH.PRIROLIA.getPath();
			GlobalData.upload_path = UPLOADPATH.PRIROLIA.getPath();
			GlobalData.check_upgrade_path = CHECKUPGRADEPATH.PRIROLIA.getPath();
			break;
		case BRASAVIK:
			GlobalData.path_name = FILEPATH.HOARUI.getPath();
			GlobalData.upload_path = UPLOADPATH.HOARUI.getPath();
			GlobalData.check_upgrade_path = CHECKUPGRADEPATH.HOARUI.getPath();
			break;
		case SLINK:
			GlobalData.path_name = FILEPATH.SLINK.getPath();
			GlobalData.upload_path = UPLOADPATH.SLINK.getPath();
			GlobalData.check_upgrade_path = CHECKUPGRADEPATH.SLINK.getPath();
			break;
		case JIACHANG:
			GlobalData.path_name = FILEPATH.JIACHANG.getPath();
			GlobalData.upload_path = UPLOADPATH.JIACHANG.getPath();
			GlobalData.check_upgrade_path = CHECKUPGRADEPATH.JIACHANG.getPath();
			break;
		// Unreachable with the current four constants; a new constant added without a case here
		// would leave GlobalData unchanged.
		default:
			break;
		}
	}
	
	public ProjectConfEnum getProjectConfEnum() {
		return projectConfEnum;
	}
}
