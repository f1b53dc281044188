/*
 * Contract for saving, reading and deleting the stored device UUID.
 */
package com.valrovan.sdk.dao;

/**
 * 设备UUID的存取
 */
public interface IUuidDao {

    boolean saveOrUpdateUUid(String uuid);

    String getUuid();

    boolean delUuid(String uuid);
}
