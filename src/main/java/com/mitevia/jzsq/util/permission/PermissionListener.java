package com.mitevia.jzsq.util.permission;

/**
 * Granted and denied both receive the permissions they apply to.
 */
public interface PermissionListener {
    /**
     * 已经之前, 以后都允许相关权限
     * @param permission 权限
     */
    void permissionGranted(String[] permission);

    /**
     * 已经或将要拒绝相关权限
     * @param permission 权限
     */
    void permissionDenied(String[] permission);
}
