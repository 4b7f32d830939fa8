/*
 * Turns a user's roles and resource permissions into Shiro authorization data: role codes become
 * role names, and each permission code becomes a string permission. Null role, resource or
 * permission arrays are skipped, but a null user throws NullPointerException.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.auth.IPermission;
import com.jalleto.sand.core.auth.IResource;
import com.jalleto.sand.core.auth.IRole;
import com.jalleto.sand.core.auth.IUser;

import org.apache.shiro.authz.SimpleAuthorizationInfo;

/**
 * Shiro授权信息转换
 */
public class ShiroService {
    /**
     * 将用户的角色代码转换为角色，用户资源的权限代码转换为权限
     *
     * @param user
     * @return
     */
    public static SimpleAuthorizationInfo convertToSimpleAuthorizationInfo(IUser user) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        if (user.getRoles() != null) {
            for (IRole role : user.getRoles()) {
                info.addRole(role.getCode());
            }
        }
        if (user.getResources() != null) {
            for (IResource resource : user.getResources()) {
                if (resource.getPermissions() != null) {
                    for (IPermission permission : resource.getPermissions()) {
                        // Permissions are kept in a set, so a code shared by two resources, for
                        // example "order:save", is stored only once.
                        info.addStringPermission(permission.getCode());
                    }
                }
            }
        }
        return info;
    }
}
