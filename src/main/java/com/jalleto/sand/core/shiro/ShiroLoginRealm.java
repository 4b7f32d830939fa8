/*
 * Shiro realm for user-name and password logins. A missing principal or credential is rejected
 * first; with SandContext.isAuth off, any name and password are accepted as a plain user.
 * Otherwise a password carrying MagicValue.PASSWORD_PRE is Base64-decoded before IUserService
 * checks the pair. Every failure after that point is reported with the same generic message, so a
 * caller cannot tell a wrong name from a wrong password.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.MagicValue;
import com.jalleto.sand.core.auth.IUser;
import com.jalleto.sand.core.auth.IUserService;
import com.jalleto.sand.core.auth.impl.User;
import com.jalleto.sand.core.exception.exception.PermissionException;
import com.jalleto.sand.core.web.SandContext;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("loginRealm")
public class ShiroLoginRealm extends AuthorizingRealm {

	@Autowired
	@Lazy
	private IUserService userService;

	@Override
	public boolean supports(AuthenticationToken token) {
		// Restricts this realm to UsernamePasswordToken, so a JWTToken is left to ShiroJWTRealm.
		return token instanceof UsernamePasswordToken;
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principalCollection) {
		IUser user = (IUser) principalCollection.getPrimaryPrincipal();
		return ShiroService.convertToSimpleAuthorizationInfo(user);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
		String username = (String) authenticationToken.getPrincipal();
		Object password = authenticationToken.getCredentials();
		// Checked before the isAuth branch, so both fields are required even with authentication
		// off.
		if (username == null) {
			throw new PermissionException("用户名不能为空");
		} else if (password == null) {
			throw new PermissionException("密码不能为空");
		}

		if (!SandContext.isAuth) {
			User user = new User();
			user.setLoginName(username);
			user.setPassword(password.toString());
			user.setRealName("用户");
			return new SimpleAuthenticationInfo(user, password, user.getRealName());
		}
		// The credentials of a UsernamePasswordToken are a char array, hence the cast. Example:
		// the prefix followed by the Base64 form of "secret" is checked as "secret", while a
		// password without the prefix is checked as typed.
		String passwordStr = new String((char[]) password);
        // 以{SAND}开头的密码为Base64编码
        if (passwordStr.startsWith(MagicValue.PASSWORD_PRE)) {
            try {
                passwordStr = new String(Base64.decodeBase64(passwordStr.substring(MagicValue.PASSWORD_PRE.length())), MagicValue.UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new PermissionException("用户名或者密码错误");
            }
        }
		
		try{
			IUser user = userService.getUserObjectByPermission(username, passwordStr);
			if (user == null) {
				throw new AuthenticationException("用户名或者密码错误");
			}
			
			// The credentials are stored exactly as submitted, not as the decoded string.
			return new SimpleAuthenticationInfo(user, password, user.getRealName());
		}catch(Exception e){
			throw new PermissionException("用户名或者密码错误");
		}
	}
}
