// Stand-in for the Tencent X5 SSL error; the app only passes it along, so it carries no members.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
