/*
 * Converts a BinderTodoVO to and from an Android Parcel using a presence marker followed by item
 * id and object id strings. writeToParcel and the Parcel constructor are mirror images, with
 * CREATOR as the entry point Android uses for reading.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderTodoVO> {

    public static final BinderTodoVO$$Parcelable.TodoParcelCreator CREATOR = new TodoParcelCreator();

    private com.belrazo.binder.ui.vo.BinderTodoVO vo;

    public BinderTodoVO$$Parcelable(android.os.Parcel parcel) {
        // A -1 marker yields a null wrapped value, matching a wrapper that was created with null
        // and then written.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderTodoVO$$Parcelable(com.belrazo.binder.ui.vo.BinderTodoVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderTodoVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderTodoVO vo = new com.belrazo.binder.ui.vo.BinderTodoVO();
        // Read order must equal the order in write, item id before object id, or the ids arrive
        // swapped.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderTodoVO binderTodoVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderTodoVO.getItemId());
        parcel.writeString(binderTodoVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            write(vo, parcel, flags);
        }
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are inside the written data.
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.BinderTodoVO getParcel() {
        return vo;
    }

    public static final class TodoParcelCreator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
        @Override
        public BinderTodoVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderTodoVO$$Parcelable(parcel);
        }

        @Override
        public BinderTodoVO$$Parcelable[] newArray(int size) {
            return new BinderTodoVO$$Parcelable[size];
        }
    }
}
