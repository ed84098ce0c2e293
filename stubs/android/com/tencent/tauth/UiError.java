// Stand-in for the Tencent QQ SDK's UiError: the error a QQ call reports. The app reads nothing from
// it, so it carries no code or message here.
package com.tencent.tauth;

public class UiError {
}
