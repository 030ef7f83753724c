-- Base module "deviceone" for Lua pages and the app script. Loaded by DoScriptEngineFactory
-- through _do_load_scripts_as_module; this chunk returns the module table.
-- Exports sm, mm, ui and print. A module proxy turns any method call obj:method(params, fn) into a
-- bridge call: with a trailing function it is async (fn(data, result) runs when the result comes
-- back through _do_async_callback), otherwise it is sync and returns the result's data.

local M = {}

---------------------------------------------------------------------------------------------------
-- JSON (tables, arrays, strings, numbers, booleans, nil)

local encode

local escapes = { ['"'] = '\\"', ['\\'] = '\\\\', ['\b'] = '\\b', ['\f'] = '\\f',
	['\n'] = '\\n', ['\r'] = '\\r', ['\t'] = '\\t' }

local function encode_string(s)
	return '"' .. s:gsub('[%c"\\]', function(c)
		return escapes[c] or string.format('\\u%04x', c:byte())
	end) .. '"'
end

local function encode_table(t)
	local count, n = 0, #t
	for _ in pairs(t) do count = count + 1 end
	local parts = {}
	if n > 0 and count == n then
		for i = 1, n do parts[i] = encode(t[i]) end
		return '[' .. table.concat(parts, ',') .. ']'
	end
	for k, v in pairs(t) do
		if type(v) ~= 'function' then
			parts[#parts + 1] = encode_string(tostring(k)) .. ':' .. encode(v)
		end
	end
	return '{' .. table.concat(parts, ',') .. '}'
end

encode = function(v)
	local t = type(v)
	if t == 'string' then return encode_string(v)
	elseif t == 'number' then
		if v ~= v or v == math.huge or v == -math.huge then return 'null' end
		if v == math.floor(v) and math.abs(v) < 1e15 then return string.format('%d', v) end
		return string.format('%.14g', v)
	elseif t == 'boolean' then return tostring(v)
	elseif t == 'table' then return encode_table(v)
	end
	return 'null'
end

local function utf8_char(c)
	if c < 0x80 then return string.char(c) end
	if c < 0x800 then return string.char(0xC0 + math.floor(c / 0x40), 0x80 + c % 0x40) end
	if c < 0x10000 then
		return string.char(0xE0 + math.floor(c / 0x1000), 0x80 + math.floor(c / 0x40) % 0x40, 0x80 + c % 0x40)
	end
	return string.char(0xF0 + math.floor(c / 0x40000), 0x80 + math.floor(c / 0x1000) % 0x40,
		0x80 + math.floor(c / 0x40) % 0x40, 0x80 + c % 0x40)
end

local function decode(text)
	local pos = 1
	local value

	local function fail(what)
		error('json: ' .. what .. ' at ' .. pos .. ' in ' .. text, 0)
	end

	local function skip()
		pos = text:find('[^ \t\r\n]', pos) or #text + 1
	end

	local function str()
		local parts = {}
		pos = pos + 1
		while true do
			local c = text:sub(pos, pos)
			if c == '' then fail('unterminated string') end
			if c == '"' then pos = pos + 1; break end
			if c == '\\' then
				local e = text:sub(pos + 1, pos + 1)
				if e == 'u' then
					local code = tonumber(text:sub(pos + 2, pos + 5), 16) or fail('bad \\u escape')
					pos = pos + 6
					if code >= 0xD800 and code < 0xDC00 and text:sub(pos, pos + 1) == '\\u' then
						local low = tonumber(text:sub(pos + 2, pos + 5), 16)
						if low and low >= 0xDC00 and low < 0xE000 then
							code = 0x10000 + (code - 0xD800) * 0x400 + (low - 0xDC00)
							pos = pos + 6
						end
					end
					parts[#parts + 1] = utf8_char(code)
				else
					local map = { b = '\b', f = '\f', n = '\n', r = '\r', t = '\t' }
					parts[#parts + 1] = map[e] or e
					pos = pos + 2
				end
			else
				local stop = text:find('["\\]', pos) or #text + 1
				parts[#parts + 1] = text:sub(pos, stop - 1)
				pos = stop
			end
		end
		return table.concat(parts)
	end

	value = function()
		skip()
		local c = text:sub(pos, pos)
		if c == '{' then
			local t = {}
			pos = pos + 1
			skip()
			if text:sub(pos, pos) == '}' then pos = pos + 1; return t end
			while true do
				skip()
				if text:sub(pos, pos) ~= '"' then fail('key expected') end
				local k = str()
				skip()
				if text:sub(pos, pos) ~= ':' then fail('":" expected') end
				pos = pos + 1
				t[k] = value()
				skip()
				c = text:sub(pos, pos)
				pos = pos + 1
				if c == '}' then return t end
				if c ~= ',' then fail('"," or "}" expected') end
			end
		elseif c == '[' then
			local t, n = {}, 0
			pos = pos + 1
			skip()
			if text:sub(pos, pos) == ']' then pos = pos + 1; return t end
			while true do
				n = n + 1
				t[n] = value()
				skip()
				c = text:sub(pos, pos)
				pos = pos + 1
				if c == ']' then return t end
				if c ~= ',' then fail('"," or "]" expected') end
			end
		elseif c == '"' then
			return str()
		end
		if text:sub(pos, pos + 3) == 'true' then pos = pos + 4; return true end
		if text:sub(pos, pos + 4) == 'false' then pos = pos + 5; return false end
		if text:sub(pos, pos + 3) == 'null' then pos = pos + 4; return nil end
		local num = text:match('^-?%d+%.?%d*[eE]?[-+]?%d*', pos)
		if num and num ~= '' then
			pos = pos + #num
			return tonumber(num) or fail('bad number')
		end
		fail('unexpected character')
	end

	local v = value()
	skip()
	if pos <= #text then fail('trailing text') end
	return v
end

M.json = { encode = encode, decode = decode }

---------------------------------------------------------------------------------------------------
-- Bridge calls

-- callback name -> { fn = function, keep = true for event listeners }
local callbacks = {}
-- "kind|address|event" -> names of the event's callbacks, dropped by off
local events = {}
local seq = 0

local function add_callback(fn, keep)
	seq = seq + 1
	local name = (keep and '_do_ev_' or '_do_cb_') .. seq
	callbacks[name] = { fn = fn, keep = keep }
	return name
end

local function sync_call(kind, address, method, params)
	local text = _ENV['_do_' .. kind .. '_sync_invoke'](address, method, encode(params or {}))
	if text == nil then return nil end
	local result = decode(text)
	if result.code == '1' then error(result.message or (kind .. ' ' .. method .. ' failed'), 0) end
	return result.data
end

local function async_call(kind, address, method, params, fn, keep)
	local name = add_callback(fn, keep)
	_ENV['_do_' .. kind .. '_async_invoke'](address, method, encode(params or {}), name)
	return name
end

-- Called by the host with a DoInvokeResult JSON that names its callback.
function _do_async_callback(text)
	local result = decode(text)
	local name = result.callback
	local entry = name and callbacks[name]
	if not entry then return end
	if not entry.keep then callbacks[name] = nil end
	entry.fn(result.data, result)
end

local function proxy(kind, address)
	local p = {}
	local special = {}

	-- on(name, [data], [delay], fn)
	special.on = function(name, ...)
		local args = { ... }
		local fn = table.remove(args)
		if type(fn) ~= 'function' then error('on: a function is required', 0) end
		local params = { name = name, data = args[1], delay = args[2] }
		local cb = async_call(kind, address, 'on', params, fn, true)
		local key = kind .. '|' .. address .. '|' .. tostring(name)
		events[key] = events[key] or {}
		table.insert(events[key], cb)
	end
	special.off = function(name)
		local r = sync_call(kind, address, 'off', { name = name })
		local key = kind .. '|' .. address .. '|' .. tostring(name)
		for _, cb in ipairs(events[key] or {}) do callbacks[cb] = nil end
		events[key] = nil
		return r
	end
	special.fire = function(name, data)
		return sync_call(kind, address, 'fire', { name = name, data = data })
	end
	if kind == 'mm' then
		special.release = function()
			_do_mm_release(address)
		end
	end

	setmetatable(p, {
		__index = function(_, method)
			return function(...)
				local n, args = select('#', ...), { ... }
				local i = 1
				if args[1] == p then i = 2 end -- colon call
				if special[method] then
					return special[method](table.unpack(args, i, n))
				end
				local params, fn = args[i], args[i + 1]
				if type(params) == 'function' then params, fn = nil, params end
				if type(params) ~= 'table' then params = nil end
				if type(fn) == 'function' then
					async_call(kind, address, method, params, fn, false)
					return
				end
				return sync_call(kind, address, method, params)
			end
		end,
		__tostring = function() return kind .. ':' .. address end
	})
	return p
end

---------------------------------------------------------------------------------------------------
-- Module functions

function M.sm(typeOrAddress)
	return proxy('sm', typeOrAddress)
end

function M.mm(typeId, address, scope)
	local result = decode(_do_mm_createnew(typeId, address or '', scope or ''))
	if result.code == '1' then error(result.message or ('mm ' .. tostring(typeId) .. ' failed'), 0) end
	return proxy('mm', result.data)
end

function M.ui(address)
	return proxy('ui', address)
end

function M.print(text, tag)
	_do_print(tag == nil and 'print' or tostring(tag), tostring(text))
end

-- Scripts' global print goes to the host log too (the factory's set-up line is JavaScript).
print = M.print

return M
