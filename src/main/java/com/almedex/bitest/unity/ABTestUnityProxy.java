package com.almedex.bitest.unity;

import android.app.Activity;

import app.abtest.AbTestManager;
import app.abtest.ConfigListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bridge from Unity to ABTestManager. Results go back to the Unity object "FABTestReceiver"
 * through UnitySendMessage.
 */
public class ABTestUnityProxy {

    private static final String UnityEventHandlerClassName = "FABTestReceiver";
    private static final String SendEventMethodName = "ABTestSendEvent";
    private static final String ShouldValidateMethodName = "ABTestShouldValidate";

    private static Method unitySendMessage = null;

    /**
     * Данный метод запрашивает конфиг ABTest,
     * результат передаётся в Unity через FABTestReceiver;
     */
    public static void requestConfig(){
        // Each listener callback is forwarded to the named Unity method as a single string
        // argument.
        AbTestManager.requestConfig(new ConfigListener() {
            @Override
            public void sendEvent(String jsonString) {
                UnitySendMessage(SendEventMethodName, jsonString);
            }

            @Override
            public void provideConfig(String config) {
                UnitySendMessage(ShouldValidateMethodName, config);
            }
        });
    }

    /**
     * Данный метод передает в SDK идентификатор устройства.
     * @param adjustId - девайс ID из Adjust SDK.
     */
    public static void setAdjustId(String adjustId) {
        AbTestManager.setAdjustId(adjustId);
    }

    private static void UnitySendMessage(final String methodName, final String message) {
        try {
            // UnitySendMessage is static, so the receiver is null. initialize must run first so
            // that the reflected method is set.
            unitySendMessage.invoke(null, UnityEventHandlerClassName, methodName, message);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Данный метод сообщает SDK, применена ли полученная конфигурация;
     * @param configApplied - true, если конфигурация применена;
     */
    public static void configApplied (final boolean configApplied) {
        AbTestManager.setConfigAccepted(configApplied);
    }

    /**
     * Данный метод инициализирует ABTest SDK;
     *
     * @param app Activity - активити приложения;
     */
    public static void initialize(final Activity app){
        try {
            // The method is looked up by reflection, so this class builds without the Unity player
            // library. If the lookup fails, the error is only printed and SDK initialization still
            // proceeds.
            unitySendMessage = Class.forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AbTestManager.init(app);
    }

    /**
     * Данный метод передает в SDK признак планшета.
     *
     * @param b true, если у пользователя планшет.
     */
    public static void setTablet (final boolean b){
        AbTestManager.setTabletMode(b);
    }

    /**
     * Данный метод передает в SDK признак рекламы для планшетов.
     *
     * @param b признак рекламы для планшетов.
     */
    public static void setTabletAds (final boolean b){
        AbTestManager.setLayoutMode(b);
    }

    /**
     * Данный метод передает в SDK метку игры.
     *
     * @param label - это значение устанавливает тип игры, например, casual, skilled.
     */
    public static void setLabel(final String label) {
        AbTestManager.setLabel(label);
    }

    /**
     * Данный метод устанавливает необходимость вывода логов.
     *
     * @param dispayLogs - устанавливает необходимость вывода логов от ABTest SDK;
     */
    public static void setLogs (final boolean dispayLogs) {
        AbTestManager.setLogEnabled(dispayLogs);
    }

}
