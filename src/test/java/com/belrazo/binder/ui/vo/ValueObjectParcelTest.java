/*
 * Checks that value objects survive a Parcel round trip and then resolve to the live entities of
 * the core SDK, so a later rename shows through them. setUp puts a new MxBinderSdk into
 * SdkFactory, connects it, signs a user in, creates the binder "Plans" and adds that user as a
 * member. The helper send builds a JsonRequest from alternating keys and values and returns the
 * item_id of the response. The helper roundTrip writes a wrapped VO through a real Bundle and
 * Parcel the way screen arguments travel.
 */
package com.belrazo.binder.ui.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueObjectParcelTest {
    private String binderId;

    @Before
    public void setUp() {
        MxBinderSdk core = new MxBinderSdk();
        // send reads the SDK back from SdkFactory, so it must be registered there before any
        // request is sent.
        SdkFactory.setBinderSdk(core);
        core.connect();
        send("SIGN_IN", null, "user_id", "u1", "first_name", "Ann");
        binderId = send("CREATE_BINDER", null, "name", "Plans");
        // This membership, with access_type 300, is the one whose isOwner result the test asserts
        // at the end.
        send("CREATE_ITEM", binderId, "type", "member", "user_id", "u1", "access_type", 300);
    }

    private static String send(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        // data must hold key and value pairs; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().stringValueWithKey("item_id");
    }

    /** What a screen gets back from its arguments after they went through a Parcel. */
    private static <T> T roundTrip(Object vo) {
        Bundle out = new Bundle();
        out.putParcelable("vo", Parcels.wrap(vo));
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        // The position must be reset to 0 after writing, otherwise readBundle would start reading
        // at the end of the data.
        parcel.setDataPosition(0);
        // The class loader is needed to unmarshal the wrapped Parcelable inside the bundle.
        Bundle in = parcel.readBundle(ValueObjectParcelTest.class.getClassLoader());
        parcel.recycle();
        return Parcels.unwrap(in.getParcelable("vo"));
    }

    @Test
    public void valueObjectsRebuildTheirEntitiesAfterAParcel() {
        String fileId = send("CREATE_ITEM", binderId, "type", "signature_file", "name", "Lease");
        SignatureFile signFile = EntityBase.ref(binderId, fileId, SignatureFile.class);
        BinderFileVO fileVO = new BinderFileVO();
        fileVO.copyFrom(signFile);
        fileVO.setSignFile(true);
        BinderObjectVO binderVO = new BinderObjectVO();
        binderVO.copyFrom(UserBinder.of(binderId).getInnerBinder());
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(UserBinder.of(binderId));

        // as FilesFragment's delete dialog carries them
        List<EntityVO> files = new ArrayList<>();
        files.add(fileVO);

        // The whole list is wrapped, and its element comes back still typed as BinderFileVO.
        BinderFileVO file = (BinderFileVO) ((List<EntityVO>) roundTrip(files)).get(0);
        BinderObject binder = ((BinderObjectVO) roundTrip(binderVO)).toBinderObject();
        UserBinder userBinder = ((UserBinderVO) roundTrip(userBinderVO)).toUserBinder();
        // The renames happen after the round trip, so the new names can only appear if the VOs
        // look their entities up again by id rather than keeping copies.
        send("UPDATE_ITEM", binderId, "item_id", fileId, "name", "Lease 2");
        send("UPDATE_ITEM", binderId, "item_id", binderId, "name", "Plans 2");

        assertTrue(file.isSignFile());
        assertEquals(signFile, file.toSignatureFile());
        assertEquals("Lease 2", file.toSignatureFile().getName());
        assertTrue(binder instanceof InnerBinder);
        assertEquals("Plans 2", binder.getName());
        assertEquals(UserBinder.of(binderId), userBinder);
        assertTrue(userBinder.isOwner());
    }
}
