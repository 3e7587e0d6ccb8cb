/*
 * Shared by todayPower.html, report.html and history_date.html: draws the option JSON that
 * com.lanmevia.solarechart's LineOption/BarOption give through Gson, with ECharts (echarts.min.js,
 * taken from the npm package by the build).
 */
var chart = null;

/** Gson's names and shapes to ECharts': toolTip, a single series with a list of names, one dataZoom. */
function toEchartsOption(o) {
    var s = o.series || {};
    var series = {
        name: s.name && s.name.length > 0 ? s.name[0] : '',
        type: s.type,
        data: (s.data || []).map(function (v) {
            return v === "'-'" || v === '-' ? '-' : v;
        })
    };
    if (s.areaStyle) {
        series.areaStyle = {color: s.areaStyle.normal ? s.areaStyle.normal.color : undefined};
    }
    return {
        tooltip: o.toolTip,
        legend: o.legend,
        color: o.color,
        grid: o.grid,
        xAxis: o.xAxis,
        yAxis: o.yAxis,
        series: [series],
        dataZoom: o.dataZoom ? [o.dataZoom] : []
    };
}

/** Called by the app through a javascript: URL with the option JSON as a string (a space appended). */
function drawPowerLines(str) {
    if (!str || !str.trim()) {
        return;
    }
    if (chart === null) {
        chart = echarts.init(document.getElementById('chart'));
    }
    chart.setOption(toEchartsOption(JSON.parse(str.trim())), true);
}

window.onresize = function () {
    if (chart !== null) {
        chart.resize();
    }
};
