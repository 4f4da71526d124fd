/*
 * Lists the four selectable projects that ProjectConf maps to paths.
 */
package com.prirolia.differentprogect.conf;

/**
 * 项目选择
 */
public enum ProjectConfEnum {
	VANHI,BRASAVIK,SLINK,JIACHANG
}
