/*
 * Shiro realm, active only under the token profile, that authenticates JWTToken instances by
 * reading the user name out of the token. With SandContext.isAuth off it builds a user holding the
 * superAdmin role code; otherwise the name must resolve to a user through IUserService. Roles and
 * permissions for a logged-in subject come from ShiroService, and every authentication failure
 * surfaces as a PermissionException.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.auth.IUser;
import com.jalleto.sand.core.auth.IUserService;
import com.jalleto.sand.core.auth.impl.Role;
import com.jalleto.sand.core.auth.impl.User;
import com.jalleto.sand.core.exception.exception.PermissionException;
import com.jalleto.sand.core.token.TokenService;
import com.jalleto.sand.core.web.SandContext;

import java.util.Arrays;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service("shiroJWTRealm")
@Profile("token")
public class ShiroJWTRealm extends AuthorizingRealm  {
    private static final Logger log = LoggerFactory.getLogger(ShiroJWTRealm.class);
    /**
     * Optional, so the context can start without an IUserService; with isAuth on and no bean, the
     * lookup below throws NullPointerException, which the catch turns into a PermissionException.
     */
    @Autowired(required = false)
    private IUserService userService;

    @Autowired
    @Lazy
    private TokenService tokenService;

    @Override
    public boolean supports(AuthenticationToken token) {
        // Restricts this realm to JWTToken, so a UsernamePasswordToken is left to ShiroLoginRealm.
        return token instanceof JWTToken;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principalCollection) {
        IUser user = (IUser) principalCollection.getPrimaryPrincipal();
        return ShiroService.convertToSimpleAuthorizationInfo(user);
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
        try {
            JWTToken jwtToken = (JWTToken) authenticationToken;
            String token = jwtToken.getToken();
            String username = tokenService.getUsernameFromToken(token);
            IUser user = null;
            if (!SandContext.isAuth) {
                User anonymous = new User();
                anonymous.setLoginName(username);
                anonymous.setRealName("用户");
                Role role = new Role();
                role.setCode("superAdmin");
                // Gives the built user a single role whose code is superAdmin, which is what
                // doGetAuthorizationInfo later reads from the principal.
                anonymous.setRoles(Arrays.asList(role).toArray(new Role[1]));
                user = anonymous;
            } else {
                user = userService.getUserObjectByLoginName(username);
                if (user == null) {
                    throw new AuthenticationException("token过期，请重新登录");
                }
            }

            // The user is the principal and the token string the credential; the real name fills
            // the realm-name argument of SimpleAuthenticationInfo.
            return new SimpleAuthenticationInfo(user, token, user.getRealName());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The catch takes the AuthenticationException thrown above as well as unexpected
            // errors, so callers always see a PermissionException carrying the original message
            // while the stack trace goes only to the log.
            throw new PermissionException(e.getMessage());
        }
    }
}
