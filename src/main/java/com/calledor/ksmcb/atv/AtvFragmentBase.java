package com.calledor.ksmcb.atv;

/** The base of the screens that host support fragments; AtvBase already is a FragmentActivity. */
public class AtvFragmentBase extends AtvBase {
}
