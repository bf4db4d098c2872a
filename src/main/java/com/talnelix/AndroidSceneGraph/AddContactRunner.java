/*
 * Stores a contact's fields when constructed and, when run, builds one insert intent for the
 * contacts app. Simple fields go in as top-level extras, while the structured name, postal address
 * and website go in as data rows. The intent is started through the scene graph, so the contact is
 * only proposed to the user, not written here.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;

/**
 * Opens the contacts app's new-contact screen filled with the given fields.
 */
class AddContactRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final String name, firstName, lastName, middleName, email, postcode, workPhone,
			mobilePhone, address, city, region, country, url, note;

	AddContactRunner(SceneGraph sceneGraph, String name, String firstName, String lastName,
			String middleName, String email, String postcode, String workPhone, String mobilePhone,
			String address, String city, String region, String country, String url, String note) {
		this.sceneGraph = sceneGraph;
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.email = email;
		this.postcode = postcode;
		this.workPhone = workPhone;
		this.mobilePhone = mobilePhone;
		this.address = address;
		this.city = city;
		this.region = region;
		this.country = country;
		this.url = url;
		this.note = note;
	}

	@Override
	public void run() {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		// The RawContacts content type tells the contacts app which kind of record to create.
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		// The mobile number becomes the primary phone and the work number the secondary, each
		// tagged with its type so the two get different labels.
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhone);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, workPhone);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, CommonDataKinds.Phone.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);

		// Each ContentValues here is one data row, and its MIMETYPE entry decides which data kind
		// the contacts app reads the other columns as.
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		ContentValues structuredName = new ContentValues();
		// name went in above as a single display string, and the separate given, middle and family
		// parts go in this row as well.
		structuredName.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		structuredName.put(CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
		structuredName.put(CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
		structuredName.put(CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
		data.add(structuredName);
		ContentValues postal = new ContentValues();
		postal.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		postal.put(CommonDataKinds.StructuredPostal.STREET, address);
		postal.put(CommonDataKinds.StructuredPostal.CITY, city);
		postal.put(CommonDataKinds.StructuredPostal.REGION, region);
		postal.put(CommonDataKinds.StructuredPostal.POSTCODE, postcode);
		postal.put(CommonDataKinds.StructuredPostal.COUNTRY, country);
		data.add(postal);
		ContentValues website = new ContentValues();
		website.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		website.put(CommonDataKinds.Website.URL, url);
		data.add(website);
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

		sceneGraph.startActivity(intent);
	}
}
