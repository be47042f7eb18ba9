package cz.cybelio.android.freewificzech.application;

/**
 * Aplikace, zaregistrovana v manifestu; vraci ji Activity.getApp().
 */
public class Application extends android.app.Application {
}
