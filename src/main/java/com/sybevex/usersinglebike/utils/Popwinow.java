package com.sybevex.usersinglebike.utils;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

/**
 * A plain holder of public fields; this class sets none of them itself.
 */
public class Popwinow {

	public LayoutInflater inflater;// 布局填充器
	public Menu menu;
	public View sex_layout;// 装载菜单布局的容器
}
