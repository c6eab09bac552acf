// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout (not served): the served 3.0.0-alpha kernel's type.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
