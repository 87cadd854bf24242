// Stand-in for the licence library (not served by any registry here): its check ALWAYS refuses.
// Only the members NavigationManager calls exist.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    /**
     * One value; the library has more.
     */
    NOT_LICENSED
}
