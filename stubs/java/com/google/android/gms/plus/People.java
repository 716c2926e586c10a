/* Stand-in for com.google.android.gms.plus.People (Google Play services' Google+ people API): the signed-in person is
 * the signed-in Google account, the visible people are the device's other Google accounts; a person's id, display name
 * and image url are the account's user data "id", "displayName", "imageUrl" in the AccountManager. */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public final class People {
	public static final class LoadPeopleResult {
		private final Status status;
		private final PersonBuffer personBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer) {
			this.status = status;
			this.personBuffer = personBuffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return person(client, new Account(client.getAccountName(), GoogleApiClient.ACCOUNT_TYPE));
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		if (!client.isConnected()) {
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
		}
		List<Person> people = new ArrayList<Person>();
		for (Account account : AccountManager.get(client.getContext()).getAccountsByType(GoogleApiClient.ACCOUNT_TYPE)) {
			if (!account.name.equals(client.getAccountName())) people.add(person(client, account));
		}
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(people)));
	}

	private static Person person(GoogleApiClient client, Account account) {
		AccountManager manager = AccountManager.get(client.getContext());
		return new Person(manager.getUserData(account, "id"), manager.getUserData(account, "displayName"),
				manager.getUserData(account, "imageUrl"));
	}
}
