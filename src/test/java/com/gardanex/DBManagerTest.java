/*
 * Checks DBManager's keys and filters directly: users are replaced by id, devices by the pair of
 * device id and user id, devices and data are selected by status, and data is deleted per device.
 * Status "1" marks the unsynced or latest rows and "0" the synced or history ones.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;

import com.gardanex.bean.Data;
import com.gardanex.bean.Device;
import com.gardanex.bean.User;

import org.junit.Test;

import java.util.List;

public class DBManagerTest extends HazeTestBase {

	@Test
	public void userAddReplacesUserOfSameId() {
		User user = new User();
		user.setUserId("u1");
		user.setToken("old");
		db.user_add(user);
		user.setToken("new");
		db.user_add(user);
		assertEquals(1, db.user_queryAll().size());
		assertEquals("new", db.user_lastUser().getToken());
	}

	@Test
	public void devAddReplacesSameDeviceOfSameUserOnly() {
		storeDevice("MAI-N1-0000001", "a", "u1", "1");
		storeDevice("MAI-N1-0000001", "b", "u1", "1");
		storeDevice("MAI-N1-0000001", "c", "u2", "1");
		List<Device> all = db.dev_queryAll();
		assertEquals(2, all.size());
		assertEquals("b", db.dev_queryByUser("u1").get(0).getDevName());
	}

	@Test
	public void devQueryByUserAndStatusSelectsByStatus() {
		storeDevice("MAI-N1-0000001", "a", "u1", "1");
		storeDevice("MAI-N1-0000002", "b", "u1", "0");
		List<Device> unsynced = db.dev_queryByUserAndStatus("u1", "1");
		assertEquals(1, unsynced.size());
		assertEquals("MAI-N1-0000001", unsynced.get(0).getDevId());
	}

	@Test
	public void dataQueryByStatusAndDeleteOfOneDeviceOnly() {
		db.data_add(data("A", "pm25", "1", hour(0), "1"));
		db.data_add(data("A", "pm25", "2", hour(1), "0"));
		db.data_add(data("B", "pm25", "3", hour(0), "1"));
		List<Data> latest = db.data_queryByDev("A", "1");
		assertEquals(1, latest.size());
		assertEquals("1", latest.get(0).getValue());
		db.data_delete("A");
		assertEquals(0, db.data_queryByDev("A", "0").size());
		assertEquals(1, db.data_queryByDev("B", "1").size());
	}
}
