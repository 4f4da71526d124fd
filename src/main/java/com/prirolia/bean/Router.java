/*
 * Plain mutable holder for a router's name, password and integer Id.
 */
package com.prirolia.bean;

//路由器的对象
public class Router {
	public String routerName;
	public String routerPas;
	public int Id;
}
