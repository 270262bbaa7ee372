/*
 * Assigns every capability a fixed Short id, grouped by high byte: layout, text, controls and
 * image under 0x00–0x03, network under 0x05, storage under 0x06, navigation under 0x07, then
 * modifier, platform, view-model, dispatcher and flow groups. Registration code elsewhere in the
 * module looks up handlers by these ids. Values from APP_SPECIFIC_START upward are kept apart for
 * app-registered capabilities.
 */
package dev.lanmerel.capabilities.core

object CapabilityIds {
    /**
     * Layout containers take 0x0001–0x0009, so this group starts at 0x0001 rather than 0x0000.
     */
    const val CAP_COLUMN:          Short = 0x0001
    const val CAP_ROW:             Short = 0x0002
    const val CAP_BOX:             Short = 0x0003
    const val CAP_SPACER:          Short = 0x0004
    const val CAP_SURFACE:         Short = 0x0005
    const val CAP_CARD:            Short = 0x0006
    const val CAP_SCAFFOLD:        Short = 0x0007
    const val CAP_LAZY_COLUMN:     Short = 0x0008
    const val CAP_LAZY_ROW:        Short = 0x0009

    /**
     * Within a group the low byte counts up from 0x00. For example, CAP_TEXT is 0x0100 and
     * CAP_TEXT_FIELD is 0x0101.
     */
    const val CAP_TEXT:            Short = 0x0100
    const val CAP_TEXT_FIELD:      Short = 0x0101

    const val CAP_BUTTON:          Short = 0x0200
    const val CAP_ICON_BUTTON:     Short = 0x0201
    const val CAP_CHECKBOX:        Short = 0x0202
    const val CAP_SWITCH:          Short = 0x0203

    const val CAP_IMAGE:           Short = 0x0300

    /**
     * The HTTP verbs, a generic request and two streaming connections all share the 0x05xx range.
     */
    const val HTTP_GET:            Short = 0x0500
    const val HTTP_POST:           Short = 0x0501
    const val HTTP_PUT:            Short = 0x0502
    const val HTTP_DELETE:         Short = 0x0503
    const val HTTP_REQUEST:        Short = 0x0504
    const val SSE_SUBSCRIBE:       Short = 0x0505
    const val WEBSOCKET_CONNECT:   Short = 0x0506

    /**
     * Key-value operations use 0x0600–0x0605 and database operations use 0x0610–0x0614. Both
     * stores sit under high byte 0x06 and are told apart by the next nibble.
     */
    const val KV_GET:              Short = 0x0600
    const val KV_SET:              Short = 0x0601
    const val KV_DELETE:           Short = 0x0602
    const val KV_OBSERVE:          Short = 0x0603
    const val KV_GET_ALL:          Short = 0x0604
    const val KV_CLEAR:            Short = 0x0605

    const val DB_QUERY:            Short = 0x0610
    const val DB_INSERT:           Short = 0x0611
    const val DB_UPDATE:           Short = 0x0612
    const val DB_DELETE:           Short = 0x0613
    const val DB_OBSERVE:          Short = 0x0614

    const val NAV_PUSH:            Short = 0x0700
    const val NAV_POP:             Short = 0x0701
    const val NAV_REPLACE:         Short = 0x0702
    const val NAV_POP_TO:          Short = 0x0703
    const val NAV_DEEP_LINK:       Short = 0x0704
    const val NAV_SET_RESULT:      Short = 0x0705
    const val NAV_GET_RESULT:      Short = 0x0706
    const val NAV_CAN_POP:         Short = 0x0707
    const val NAV_CURRENT_ROUTE:   Short = 0x0708

    const val CAP_MODIFIER_BUILD:  Short = 0x0800

    const val ANALYTICS_TRACK:     Short = 0x0900
    const val TOAST:               Short = 0x0901
    const val VIBRATE:             Short = 0x0902
    const val CLIPBOARD_SET:       Short = 0x0903
    const val CLIPBOARD_GET:       Short = 0x0904
    const val OPEN_URL:            Short = 0x0905
    const val REQUEST_PERMISSION:  Short = 0x0906
    const val CHECK_PERMISSION:    Short = 0x0907
    const val DEVICE_LOCALE:       Short = 0x0908
    const val APP_VERSION:         Short = 0x0909
    const val LOG:                 Short = 0x090A

    const val VM_GET_STATE:        Short = 0x0A00
    const val VM_SET_STATE:        Short = 0x0A01
    const val VM_OBSERVE_STATE:    Short = 0x0A02
    const val VM_DISPATCH:         Short = 0x0A03

    /**
     * registerDispatcherCapabilities registers these four ids, mapping them to Dispatchers.IO,
     * Default, Main and Unconfined in that order.
     */
    const val DISPATCHER_IO:         Short = 0x0B00
    const val DISPATCHER_DEFAULT:    Short = 0x0B01
    const val DISPATCHER_MAIN:       Short = 0x0B02
    const val DISPATCHER_UNCONFINED: Short = 0x0B03

    /**
     * The creation ids sit among the operators at 0x0C06 and 0x0C07, and
     * FLOW_DISTINCT_UNTIL_CHANGED follows at 0x0C08.
     */
    const val FLOW_MAP:                     Short = 0x0C00
    const val FLOW_FILTER:                  Short = 0x0C01
    const val FLOW_FLAT_MAP_LATEST:         Short = 0x0C02
    const val FLOW_COMBINE:                 Short = 0x0C03
    const val FLOW_TAKE:                    Short = 0x0C04
    const val FLOW_DEBOUNCE:                Short = 0x0C05
    const val STATE_FLOW_CREATE:            Short = 0x0C06
    const val SHARED_FLOW_CREATE:           Short = 0x0C07
    const val FLOW_DISTINCT_UNTIL_CHANGED:  Short = 0x0C08

    /**
     * KBCRoomBridge rejects ids below 0x4000 (16384). A Short tops out at 0x7FFF, so app ids can
     * run only from 0x4000 to 0x7FFF.
     */
    const val APP_SPECIFIC_START: Short = 0x4000
}
