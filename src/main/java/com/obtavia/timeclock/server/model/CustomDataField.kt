/*
 * Data holder describing one custom field by name, type, field id and code table id, plus a
 * nullable list of value models that defaults to empty.
 */
package com.obtavia.timeclock.server.model

data class CustomDataField (
        /**
         * 自定义标签_ 名
         */
        var name: String = "",
        /**
         * 栏位类型
         */
        var type: String = "",
        /**
         * 栏位id
         */
        var customFieldId: Int = 0,
        /**
         * 栏位cotable id
         */
        var codeTableId: Int = 0,
        /**
         * 栏位值data
         */
        var data: List<com.obtavia.timeclock.model.EmployeeCustomDataValueListModel>? = ArrayList()
)
