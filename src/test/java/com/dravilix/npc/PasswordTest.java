/*
 * Exercises password recovery from the login screen. Asking for an SMS code needs a phone number
 * and the right image code, and a wrong SMS code is turned away. The code that NpcServer recorded
 * for REP then opens the reset screen, and the new password signs in.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravilix.npc.activity.login.FindPasswordActivity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.login.ResetPasswordActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.view.ImageCodeUtil;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {

	@Test
	public void phoneCodeResetsPasswordAndNewPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.find_password);
		FindPasswordActivity find = follow(FindPasswordActivity.class);
		type(find, R.id.phone_num, REP);
		// The expected image code is read from the ImageCodeUtil singleton, so the check passes
		// without reading the picture.
		type(find, R.id.input_img_code, ImageCodeUtil.getInstance().getCode());
		click(find, R.id.abtain_code);
		waitToast("请求成功，请耐心等待手机短信");
		// A fixed wrong code goes in first, so the rejection path is checked before the real code
		// is used.
		type(find, R.id.input_code, "000000");
		click(find, R.id.commit);
		waitToast("验证失败");
		type(find, R.id.input_code, NpcServer.smsCode(REP));
		click(find, R.id.commit);
		ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
		type(reset, R.id.newpassword, "654321");
		type(reset, R.id.newpassword_again, "654321");
		click(reset, R.id.commit);
		waitToast("修改密码重置成功");
		login(REP, "654321");
		assertEquals(REP, CommenInfo.getInstance().getUserInfo().getLoginname());
	}

	@Test
	public void phoneCodeNeedsPhoneAndRightImageCode() throws Exception {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		click(find, R.id.abtain_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.phone_num, REP);
		type(find, R.id.input_img_code, "wrong");
		click(find, R.id.abtain_code);
		assertEquals("图形码错误", ShadowToast.getTextOfLatestToast());
		// A condition that holds at once gives pending work one pass, so the null check below
		// really shows that no SMS code was issued.
		until(() -> true);
		assertNull(NpcServer.smsCode(REP));
	}
}
