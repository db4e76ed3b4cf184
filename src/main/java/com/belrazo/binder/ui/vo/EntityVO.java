package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * The ids of an entity, to carry it in a Parcel or a Bundle: its binder (objectId) and its item
 * (itemId). The subclasses rebuild their entity from them; the values are read from the core again.
 */
public class EntityVO {
    private String itemId;
    private String objectId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    protected void copyIds(EntityBase entity) {
        itemId = entity.getId();
        objectId = entity.getObjectId();
    }

    /**
     * Points entity at these ids. The object id is set last: a binder or a team is the item whose id
     * is its object id.
     */
    protected <T extends EntityBase> T to(T entity) {
        entity.setId(itemId);
        entity.setObjectId(objectId);
        return entity;
    }
}
