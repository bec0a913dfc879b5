/*
 * Drives the staff-side activity management screens against NpcServer: a staff login opens the
 * first home tile, the list is filtered by type through the type popup, and new or edited
 * activities are saved and then reopened. The helpers chain in order. openList returns a list
 * whose server rows have already arrived. openActivity taps a row and waits until the detail
 * screen shows that record. A child screen's result must be handed back with returnResult before
 * the list reloads. Each test starts from the data that NpcServer.reset restores.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.activity.admin.activitymanage.ActivityManageActivity;
import com.dravilix.npc.activity.admin.activitymanage.ActivityManageListActivity;
import com.dravilix.npc.activity.admin.activitymanage.ChooseMemberActivity;
import com.dravilix.npc.activity.admin.activitymanage.DelegationListActivity;
import com.dravilix.npc.activity.main.MainActivity;


import org.junit.Test;

public class ActivityManageTest extends AppTestBase {

	/**
	 * Tile 0 of the staff home grid opens the list. The grid is built after login, so the code
	 * waits for it first. It then waits for a known row so the server's first page is shown before
	 * tests look at rows.
	 */
	private static ActivityManageListActivity openList() throws Exception {
		MainActivity main = login(STAFF, PASSWORD);
		until(() -> main.findViewById(R.id.gridview) != null);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ActivityManageListActivity list = follow(ActivityManageListActivity.class);
		until(() -> rows(list).contains("代表履职培训"));
		return list;
	}

	/**
	 * rows returns every text in the list, and each row is taken to show two texts. Halving the
	 * text index therefore gives the row position: a title at text index 2 is row 1.
	 */
	private static ActivityManageActivity openActivity(Activity list, String title) throws Exception {
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, rows(list).indexOf(title) / 2, 0);
		ActivityManageActivity screen = follow(ActivityManageActivity.class);
		until(() -> title.equals(text(screen, R.id.record_title)));
		return screen;
	}

	private static void setTimes(Activity screen, String start, String stop) {
		((TextView) screen.findViewById(R.id.start_time)).setText(start);
		((TextView) screen.findViewById(R.id.stop_time)).setText(stop);
	}

	@Test
	public void listIsFilteredByTypeAndAnActivityIsAddedWithChosenMembers() throws Exception {
		ActivityManageListActivity list = openList();
		assertTrue(rows(list).contains("食品安全专题调研"));
		pickType(list, 0);
		assertEquals("视察", text(list, R.id.type));
		// Filtering reloads from the server, so the test waits for a row of another type to vanish
		// before checking which rows stayed.
		until(() -> !rows(list).contains("代表履职培训"));
		assertTrue(rows(list).contains("代表集中视察城市建设"));
		assertFalse(rows(list).contains("食品安全专题调研"));

		click(list, R.id.right_text);
		ActivityManageActivity add = follow(ActivityManageActivity.class);
		type(add, R.id.record_title, "视察河道治理");
		setTimes(add, "2025-08-01 09:00", "2025-08-01 12:00");
		pickType(add, 0);
		click(add, R.id.person_layout);
		DelegationListActivity delegations = follow(DelegationListActivity.class);
		// The 0 of 2 count in the delegation row shows the list has loaded. Row 1 is that
		// delegation, and row 1 of the member list is the member picked.
		until(() -> rows(delegations).contains("西岗区代表团(0/2)"));
		((ListView) delegations.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		ChooseMemberActivity choose = follow(ChooseMemberActivity.class);
		until(() -> rows(choose).contains("孙海涛"));
		((ListView) choose.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Leaving the member screen and then the delegation list by their left buttons carries the
		// selection back to the add screen.
		click(choose, R.id.left_text);
		click(delegations, R.id.left_text);

		click(add, R.id.right_text);
		waitToast("添加成功");
		// Unless the add screen's result reaches the list, the list does not reload and the new
		// row never appears.
		returnResult(list, add);
		until(() -> rows(list).contains("视察河道治理"));
		ActivityManageActivity added = openActivity(list, "视察河道治理");
		until(() -> texts(added.findViewById(R.id.gridview)).contains("西岗区代表团："));
		// The grid shows a delegation label followed by its chosen-member count, so index 1 is the
		// count for the first delegation.
		assertEquals("1", texts(added.findViewById(R.id.gridview)).get(1));
		assertEquals("视察", text(added, R.id.type));
	}

	@Test
	public void editedActivityKeepsItsTypeAndMembers() throws Exception {
		ActivityManageListActivity list = openList();
		ActivityManageActivity edit = openActivity(list, "代表履职培训");
		// Waiting for the member count makes sure the saved members are loaded before saving, so
		// the later check shows that editing kept them.
		until(() -> texts(edit.findViewById(R.id.gridview)).contains("2"));
		type(edit, R.id.record_title, "代表履职能力培训");
		click(edit, R.id.right_text);
		waitToast("修改成功");
		returnResult(list, edit);
		until(() -> rows(list).contains("代表履职能力培训"));
		assertFalse(rows(list).contains("代表履职培训"));

		ActivityManageActivity again = openActivity(list, "代表履职能力培训");
		until(() -> texts(again.findViewById(R.id.gridview)).contains("中山区代表团："));
		assertEquals("2", texts(again.findViewById(R.id.gridview)).get(1));
		assertEquals("培训", text(again, R.id.type));
	}

	@Test
	public void addNeedsStartTimeAndType() throws Exception {
		ActivityManageListActivity list = openList();
		click(list, R.id.right_text);
		ActivityManageActivity add = follow(ActivityManageActivity.class);
		type(add, R.id.record_title, "座谈会");
		// The start time is checked before the type, so filling in only the times moves the
		// message on to the missing type.
		click(add, R.id.right_text);
		waitToast("请选择开始时间");
		setTimes(add, "2025-08-02 09:00", "2025-08-02 11:00");
		click(add, R.id.right_text);
		waitToast("请选择类型");
	}
}
