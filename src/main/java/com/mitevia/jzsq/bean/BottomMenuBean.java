/*
 * Holds the bottom menu settings: three int modes or flags and a String of menu codes. Each has a
 * plain getter and setter with no checks, so the ints read 0 and MenuCodes reads null until set.
 */
package com.mitevia.jzsq.bean;

public class BottomMenuBean
{

	/**
	 * 菜单类型
	 */
	private int MenuType;
	/**
	 * 底部菜单显示模式
	 */
	private int MenuMode;
	/**
	 * 是否使用新闻轮显
	 */
	private int MenuUseNews;
	/**
	 * 底部菜单代码
	 */
	private String MenuCodes;
	public int getMenuUseNews()
	{
		return MenuUseNews;
	}

	public void setMenuUseNews(int menuUseNews)
	{
		MenuUseNews = menuUseNews;
	}

	public BottomMenuBean()
	{
		super();
	}

	public void setMenuType(int menuType)
	{
		this.MenuType = menuType;
	}

	public int getMenuType()
	{
		return MenuType;
	}

	public void setMenuMode(int menuMode)
	{
		this.MenuMode = menuMode;
	}

	public int getMenuMode()
	{
		return MenuMode;
	}

	public void setMenuCodes(String menuCodes)
	{
		this.MenuCodes = menuCodes;
	}

	public String getMenuCodes()
	{
		return MenuCodes;
	}

	@Override
	public String toString()
	{
		// Prints MenuType, MenuMode, MenuUseNews and MenuCodes in that order; a null MenuCodes
		// prints as the word null.
		return "BottomMenuBean [MenuType=" + MenuType + ", MenuMode=" + MenuMode + ", MenuUseNews=" + MenuUseNews + ", MenuCodes=" + MenuCodes + "]";
	}

}
