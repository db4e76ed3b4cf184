/*
 * Tests that entities built from just a binder id and an item id show the core's current state, so
 * updates made after they are built show through their getters. Each test registers a fresh
 * connected core with SdkFactory, signs in u1 as Ann Lee and creates one binder. The tests also
 * check that entities compare and hash by object id and id alone, across subclasses such as
 * BinderFile and SignatureFile. They also check that a parcelled entity, rebuilt, still reads live
 * values.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityReferenceTest {
    private String binderId;

    @Before
    public void setUp() {
        // The core must be registered with SdkFactory before the first request, because send
        // reaches it through SdkFactory.getBinderSdk().
        MxBinderSdk core = new MxBinderSdk();
        core.connect();
        SdkFactory.setBinderSdk(core);
        send("SIGN_IN", null, "user_id", "u1", "first_name", "Ann", "last_name", "Lee");
        binderId = send("CREATE_BINDER", null, "name", "Plans");
    }

    /**
     * Builds a request from alternating key and value arguments and returns the item_id of the
     * answer; an odd number of data arguments makes data[i + 1] run past the array.
     */
    private static String send(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().stringValueWithKey("item_id");
    }

    @Test
    public void anEntityMadeFromIdsReadsWhatTheCoreHoldsNow() {
        String memberId = send("CREATE_ITEM", binderId, "type", "member", "user_id", "u1", "access_type", 100);
        String todoId = send("CREATE_ITEM", binderId, "type", "todo", "name", "Call the bank", "assignee_id", memberId);
        BinderTodo todo = new BinderTodo();
        todo.setId(todoId);
        // Only the binder id and the item id are set, yet the getters below return the name,
        // completion and assignee that were stored through the core.
        todo.setObjectId(binderId);
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);

        assertEquals("Call the bank", todo.getName());
        assertFalse(todo.isCompleted());
        assertEquals("Ann Lee", todo.getAssignee().getName());
        // With u1's member item at access type 100 the binder is not writable; the update to 200
        // below makes canWrite true.
        assertFalse(binder.canWrite());

        send("UPDATE_ITEM", binderId, "item_id", todoId, "name", "Call the bank today", "completed", true);
        send("UPDATE_ITEM", binderId, "item_id", memberId, "access_type", 200);
        // Signing in again with only a first name changes that name and keeps the last name, so
        // the assignee now reads "Anna Lee".
        send("SIGN_IN", null, "user_id", "u1", "first_name", "Anna");

        assertEquals("Call the bank today", todo.getName());
        assertTrue(todo.isCompleted());
        assertEquals("Anna Lee", todo.getAssignee().getName());
        assertTrue(binder.canWrite());
        assertEquals(binder.getObjectId(), binder.getUserBinder().getBinderId());
        assertEquals(todo.getAssignee().getId(), binder.getUserBinder().getId());
    }

    @Test
    public void entitiesAreEqualByObjectIdAndIdAndCrossAParcelAsSuch() {
        String fileId = send("CREATE_ITEM", binderId, "type", "signature_file", "name", "Lease", "sign_status", 20);
        BinderFile file = new BinderFile();
        file.setObjectId(binderId);
        file.setId(fileId);
        SignatureFile signFile = EntityBase.ref(binderId, fileId, SignatureFile.class);

        // A BinderFile and a SignatureFile with the same two ids are equal and hash alike, so the
        // set below collapses all three references into one.
        assertEquals(file, signFile);
        assertEquals(file.hashCode(), signFile.hashCode());
        assertEquals(signFile, file.toSignatureFile());
        // Changing either the id or the object id breaks equality.
        assertNotEquals(file, EntityBase.ref(binderId, binderId, BinderFile.class));
        assertNotEquals(file, EntityBase.ref("B0", fileId, BinderFile.class));
        assertEquals(1, new HashSet<>(Arrays.asList(file, signFile, file.toSignatureFile())).size());

        Parcel parcel = Parcel.obtain();
        signFile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SignatureFile rebuilt = SignatureFile.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Only the ids crossed the parcel: the rebuilt file reads the sign status 30 set after it
        // was written, not the 20 stored when the parcel was filled.
        send("UPDATE_ITEM", binderId, "item_id", fileId, "sign_status", 30);
        assertEquals(signFile, rebuilt);
        assertEquals(30, rebuilt.getSignStatus());
    }
}
