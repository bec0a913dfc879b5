package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.db.UserLoginDB;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void passwordLoginSignsInToServiceAndChatThenOpensMain() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		assertEquals("301", CommenInfo.getInstance().getUserInfo().getMember_Type());
		assertEquals(CommenInfo.getInstance().getUserInfo().getHunxinID(), EMClient.getInstance().getCurrentUser());
		assertEquals(PASSWORD, new UserLoginDB(main).getUserInfo(REP).getPassword());
	}

	@Test
	public void wrongPasswordShowsMessageAndStays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, REP);
		type(login, R.id.password, "wrong");
		click(login, R.id.login_button);
		waitToast("用户名或密码错误");
		assertNull(CommenInfo.getInstance().getUserInfo());
	}
}
