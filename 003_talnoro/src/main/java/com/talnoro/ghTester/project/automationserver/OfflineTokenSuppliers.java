package com.talnoro.ghTester.project.automationserver;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.licence.Product;

import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;

public class OfflineTokenSuppliers {

    /**
     * Replaces the environment lookup for every supplier in this class that reads it, until called
     * again. A null token behaves like an unset variable.
     */
    protected static void setEnvironmentToken(String offlineToken) {
        environmentTokenValue = () -> offlineToken;
    }

    /**
     * Reads the variable on every call, not once. Which variable is read depends on the product
     * reported at that moment.
     */
    private static Supplier<String> environmentTokenValue = () -> {
        final boolean greenhat = Product.getProduct().isHCL();
        String envVar = greenhat ? "HCL_ONETEST_OFFLINE_TOKEN" : "RTCP_OFFLINE_TOKEN";
        return System.getenv(envVar);
    };

    private final static Supplier<Optional<String>> userProfileToken = () -> {
        final UserProfile profile = UserProfile.getInstance();
        final String tokenValue = profile.getConfigurationValue("server.securityToken");

        // An empty profile value counts as absent, so the caller's fallback is used.
        if (!StringUtils.isEmpty(tokenValue)) {
            return Optional.of(tokenValue);
        }
        return Optional.empty();
    };

    private final static Supplier<Optional<String>> environmentVariableToken = () -> Optional.ofNullable(environmentTokenValue.get());
    private final static Supplier<Optional<String>> systemPropertyToken = () -> Optional.ofNullable(System.getProperty("server.offline.token"));

    /**
     * Checks for the server offline token in the following order of preference,
     * prefer the token in the user profile, followed by the environment variable and finally an empty string.
     */
    public final static Supplier<String> PROFILE_OVER_ENVIRONMENT = () -> userProfileToken.get().orElseGet(() -> environmentVariableToken.get().orElse(""));

    /**
     * checks for the server offline token in the following order of preference, prefer the environment token over the profile token.
     */
    public final static Supplier<String> ENVIRONMENT_OVER_PROFILE = () -> environmentVariableToken.get().orElseGet(() -> userProfileToken.get().orElse(""));
    
    /**
     * orElse evaluates other.get() even when the system property is set, so the fallback supplier
     * is always invoked.
     */
    public final static Supplier<String> preferSystemProperty(Supplier<String> other) {
        return () -> systemPropertyToken.get().orElse(other.get());
    }

    /**
     * A null, empty or whitespace-only token falls back to the environment variable, then to "".
     * Otherwise the given token is returned unchanged.
     */
    public final static Supplier<String> environmentIfBlank(String token) {
        return StringUtils.isBlank(token) ? () -> environmentVariableToken.get().orElse("") : () -> token;
    }
}
