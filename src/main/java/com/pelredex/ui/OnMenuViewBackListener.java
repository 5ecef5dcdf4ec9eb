package com.pelredex.ui;

/**
 * Callbacks from the menu view to its host for login, logout and menu clicks.
 */
public interface OnMenuViewBackListener {
	/**
	 * 结果码回传函数,用于判断后台登录结果
	 * @param resultcode
	 * @param username
	 */
	public void onLoginResult(int resultcode,String username);
	//点击主页面菜单按钮
	public void MenuActivitySwitchContent();
	//点击Item，转到登录页面
	public void onMenuItemClick();
	//成功退出
	public void onLogoutResult();
	//跳转到登录页面
	public void onLogin();
}
