/*
 * STAND-IN: not the real sign-in service.
 * IUserService came from the client of a sign-in service that is not part of this project. This plain
 * in-memory stand-in lets the framework's realms and operation log run: it knows a fixed list of users
 * and nothing more.
 */
package com.jalleto.sand.stubs;

import com.jalleto.sand.core.auth.IRole;
import com.jalleto.sand.core.auth.IUser;
import com.jalleto.sand.core.auth.IUserService;
import com.jalleto.sand.core.auth.impl.Role;
import com.jalleto.sand.core.auth.impl.User;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.stereotype.Service;

@Service
public class StandInUserService implements IUserService {

    private final Map<String, User> users = new ConcurrentHashMap<>();

    public StandInUserService() {
        addUser("admin", "admin123", "管理员", "superAdmin");
        addUser("alice", "alice123", "Alice", "user");
        addUser("bob", "bob123", "Bob", "user");
    }

    private void addUser(String loginName, String password, String realName, String... roleCodes) {
        User user = new User();
        user.setId(loginName);
        user.setLoginName(loginName);
        user.setPassword(password);
        user.setRealName(realName);
        user.setRoles(Arrays.stream(roleCodes).map(code -> {
            Role role = new Role();
            role.setCode(code);
            role.setName(code);
            return role;
        }).toArray(IRole[]::new));
        users.put(loginName, user);
    }

    @Override
    public IUser getUserObjectByLoginName(String loginName) {
        return loginName == null ? null : users.get(loginName);
    }

    /**
     * The login realm passes the login name and the plain password.
     */
    @Override
    public IUser getUserObjectByPermission(String loginName, String password) {
        User user = loginName == null ? null : users.get(loginName);
        return user != null && user.getPassword().equals(password) ? user : null;
    }

    @Override
    public IUser getCurrentUserObject() {
        Subject subject = ThreadContext.getSubject();
        if (subject == null) {
            return null;
        }
        Object principal = subject.getPrincipal();
        return principal instanceof IUser ? (IUser) principal : null;
    }

    @Override
    public void modifyPassword() {
        throw new UnsupportedOperationException("The stand-in sign-in service does not change passwords");
    }
}
